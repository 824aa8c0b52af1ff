/*
 * Stand-in for the Vungle ads SDK's play options (com.vungle.warren.AdConfig); the plugin plays
 * with the defaults, so it holds nothing.
 */
package com.vungle.warren;

public class AdConfig {
}
