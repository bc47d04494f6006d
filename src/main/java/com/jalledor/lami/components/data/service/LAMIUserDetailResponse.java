/*
 * Response of LAMIService.userdetails: the base LAMIResponse fields plus the user's profile,
 * location and activity figures, all held as public Strings.
 */
package com.jalledor.lami.components.data.service;

public class LAMIUserDetailResponse extends LAMIResponse {
  public String user_uuid;
  public String user_join_type_id;
  public String user_login_type_id;
  public String user_cookie;
  public String user_type_id;
  public String user_login_ip;
  public String user_money;
  public String user_login_time;
  public String user_geo_lon;
  public String user_geo_lat;
  public String user_create_time;
  public String user_time_to;
  public String user_time_from;
  /**
   * The buy and keep counts, like the coordinates and money, arrive as text, and callers must
   * parse them before doing arithmetic.
   */
  public String buy_pu_count;
  public String keep_pu_count;
  public String buy_mall_count;
  public String keep_mall_count;
  public String buy_location_count;
  public String keep_location_count;
  public String keep_total_count;
  public String user_mail;
  public String user_city_id;
  public String sub_store_type_id;
  public String store_type_id;
  public String super_store_type_id;
  public String include_ent_menu;
}
