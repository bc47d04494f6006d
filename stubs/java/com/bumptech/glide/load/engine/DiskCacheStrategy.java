package com.bumptech.glide.load.engine;

/**
 * Stand-in for Glide 3's DiskCacheStrategy: ALL keeps each downloaded image in the cache directory.
 */
public enum DiskCacheStrategy {
    ALL
}
