/*
 * Acts as the hub of the data layer: each accessor builds its object on first call, caches it, and
 * wires in the shared workspace, database and Gson. The agent accessor needs the workspace and
 * database. The HTTP service needs the agent for the ids put on its request interceptor. User
 * access exists only while the agent holds a user id. First-run, upgrade and terminate hooks
 * record state in shared preferences, and login/logout keep the agent file, interceptor and user
 * access in step.
 */
package com.jalledor.lami.components.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalledor.lami.components.data.db.LAMIDatabase;
import com.jalledor.lami.components.data.service.LAMIRequestInterceptor;
import com.jalledor.lami.components.data.service.LAMIService;
import com.jalledor.lami.components.data.service.LoggingInterceptor;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SLocationAdapter;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.workspace.LAMIWorkspace;
import com.jalledor.lami.components.shared.AndroidUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ComponentsData {

	private Context _app_cxt;
	private Preference _preference;

	private LAMIDatabase _db;
	private LAMIWorkspace _workspace;
	private LAMIService _service;
	private LAMIProperties _props;
	private LAMIRequestInterceptor _request_interceptor;
	private AgentAccess _agent_access;
	private UserAccess _user;

	private GsonBuilder _gson_builder;

	public ComponentsData(Context cxt, LAMIProperties props) {
		 _app_cxt = cxt;
		_props = props;
	}

	/**
	 * Reads true until onFirstRun() clears the flag.
	 */
	public boolean isFirstRun() {
		return pref().isFirstRun();
	}

	public boolean hasUserType() {
		return agent().pref().getUserJoinType() != null;
	}

	/**
	 * Saves the agent file right after changing preferences so the city and user type survive a
	 * restart.
	 */
	public void setDefaultUser(String citycode, String cityname, String cityloc, String usertype) {
		agent().pref().setCity(citycode, cityname, cityloc);
		agent().pref().setUserJoinType(usertype);
		agent().saveAgent();
	}

	/**
	 * The stored version defaults to 0, so with VERSION_CODE 1 a fresh install reads as upgraded
	 * until onUpdgraded() stores 1. Any difference, including a lower code, counts.
	 */
	public boolean isUpgraded() {
		return pref().getAppVersion() != props().VERSION_CODE;
	}

	/**
	 * A device-id failure is logged and does not stop workspace setup. The first-run flag is
	 * cleared only after ws().onFirstRun() returns normally.
	 */
	public void onFirstRun() {
		Log.i("LAMI", "[Component] onFirstRun");
		try {
			String deviceid = AndroidUtils.deviceID(_app_cxt);
			pref().setDeviceID(deviceid);
			if (deviceid != null) {
				Log.d("LAMI", "Get device id " + deviceid);
			} else {
				Log.d("LAMI", "Failed to get device id");
			}		
		} catch (RuntimeException ex) {
			Log.e("LAMI", "Failed to get device id", ex);
		}
		ws().onFirstRun();
		pref().setFirstRun(false);
	}

	public void onUpdgraded() {
		Log.i("LAMI", "[Component] onUpdgraded");
		pref().setAppVersion(props().VERSION_CODE);
	}

	public void onTerminate() {
		Log.i("LAMI", "[Component] onTerminate");
		// Nulling the field lets a later db() call open a new database.
		if (_db != null) {
			_db.close();
			_db = null;
		}
	}


///////////////////////////////////////////////////////////////////////////
// 
//								Public Interface
//
///////////////////////////////////////////////////////////////////////////

	public LAMIProperties props() {
		return _props;
	}

	public Preference pref() {
		if (_preference == null) {
			_preference = new Preference(_app_cxt, "app_pref_file");
		}
		return _preference;
	}

	public LAMIWorkspace ws() {
		if (_workspace == null) {
			// The workspace lives at DATA_DIR/workdir. Assets and Gson are set before init().
			_workspace = new LAMIWorkspace(new File(_props.DATA_DIR, _props.workdir));
			_workspace.setAssets(_app_cxt.getAssets());
			_workspace.setGson(gson());
			_workspace.init();
		}
		return _workspace;
	}

	public LAMIDatabase db() {
		if (_db == null) {
			_db = new LAMIDatabase(_app_cxt);
			_db.setGson(gson());
		}
		return _db;
	}

	public LAMIService service() {
		if (_service == null) {
			// The interceptor is built once with the agent id and version code. login() and
			// logout() later change only its user id.
			_request_interceptor = new LAMIRequestInterceptor(agent().getAgentID(), String.valueOf(_props.VERSION_CODE));
			String uid = agent().getUserID();
			if (uid != null) {
				_request_interceptor.setUserID(uid);
			}
			_service = buildService(_props.SERVER_URL, LAMIService.class, _request_interceptor, _props.DEBUG_LOG);
		}
		return _service;
	}

	public AgentAccess agent() {
		if (_agent_access == null) {
			_agent_access = new AgentAccess(ws(), db());
			_agent_access.setGson(gson());
			try {
				// Exceptions from init are swallowed, so a failed init still returns an
				// AgentAccess whose id or preferences may be unset.
				_agent_access.init();
			} catch (Exception ex) {}
		}
		return _agent_access;
	}

	/**
	 * Returns null while no user id is stored. Once built, the object stays cached until logout().
	 */
	public UserAccess user() {
		if (_user == null) {
			String uid = agent().getUserID();
			if (uid != null) {
				_user = new UserAccess(uid);
				_user.setWorkspace(ws());
				_user.setDB(db());
				_user.init();
			}
		}
		return _user;
	}

	/**
	 * The builder is cached, but each call creates a new Gson from it, with the SLocation adapter
	 * registered.
	 */
	public Gson gson() {
		if (_gson_builder == null) {
			_gson_builder = new GsonBuilder();
			_gson_builder.registerTypeAdapter(SLocation.class, new SLocationAdapter());
		}
		return _gson_builder.create();
	}

	public <T> T buildService(String baseURL, Class<T> clazz, LAMIRequestInterceptor interceptor, boolean debug) {
		Retrofit.Builder builder = new Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(gson()))
			.baseUrl(baseURL);

		OkHttpClient.Builder client = new OkHttpClient.Builder();
		// The request interceptor is added before the logging interceptor, so it runs first in the
		// OkHttp chain. Reads time out after 15 seconds.
		if (interceptor != null) {
			client.addInterceptor(interceptor);
		}
		client.readTimeout(15, TimeUnit.SECONDS);
		if (debug) {
			client.addInterceptor(new LoggingInterceptor());
		}
		builder.client(client.build());

		Retrofit retrofit = builder.build();
		return retrofit.create(clazz);
	}

	public String reportPageURL(int type, String id) {
		// The three site types pick the report page; any other type adds no page, leaving just the
		// id after the base path.
		StringBuffer path = new StringBuffer("html/mobile_7/");
		switch (type) {
		case SSiteDescBean.TYPE_STORE:
			path.append("report.html?puID=");
			break;
		case SSiteDescBean.TYPE_BC:
			path.append("mall_report.html?mallID=");
			break;
		case SSiteDescBean.TYPE_LOCATION:
			path.append("place_report.html?locationID=");
			break;
		}
		path.append(id);

		// Example: for TYPE_STORE with id "42" while logged in, the result is SERVER_URL +
		// "html/mobile_7/report.html?puID=42&userID=" + user id + "&token=" + agent id.
		if (agent().hasLoggedIn()) {
			path.append("&userID=" + agent().getUserID() + "&token=" + agent().getAgentID());
		}
		return _props.SERVER_URL + path.toString();
	}
	
	public void createUserAccess(String userid) {
		
	}

	public String articlePageURL(String url) {
		// Appends "article/" and url straight onto SERVER_URL, with no separator added.
		return _props.SERVER_URL + "article/" + url;
	}

	/**
	 * The interceptor is updated only if service() has already built it. Dropping the cached
	 * UserAccess makes user() return null afterwards.
	 */
	public void logout() {
		agent().setUser(null);
		if (_request_interceptor != null) {
			_request_interceptor.setUserID(null);
		}
		if (_user != null) {
			_user.logout();
			_user = null;
		}
	}

	/**
	 * The cached UserAccess is not replaced here; if none is cached, the next user() call builds
	 * one for this id.
	 */
	public void login(String userid) {
		agent().setUser(userid);
		createUserAccess(userid);
		if (_request_interceptor != null) {
			_request_interceptor.setUserID(userid);
		}
	}
}
