/*
 * Start URL for the WebView and a global switch that skips the splash delay.
 */
package com.solroria.restaurantapp;

public class Config {
    public static final String INITIAL_URL = "https://sample-restaurant.example/restauracje";
    public static final Boolean SKIP_SPLASH_TIMEOUT = false;
}
