/*
 * The connection kinds NetworkManager reports; AUTO only selects listeners and is never returned
 * as a detected state.
 */
package com.dravotor.fire.Network;

public enum NetType {
    AUTO, WIFI, MOBILE, NONE
}
