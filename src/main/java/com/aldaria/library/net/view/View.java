/*
 * A marker interface with no members.
 */
package com.aldaria.library.net.view;

public interface View {
}
