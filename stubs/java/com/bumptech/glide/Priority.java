package com.bumptech.glide;

/**
 * Stand-in for Glide 3's Priority, with the one constant the code names.
 */
public enum Priority {
    HIGH
}
