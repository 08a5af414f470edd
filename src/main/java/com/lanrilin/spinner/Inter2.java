/*
 * Declares an empty interface with no members.
 */
package com.lanrilin.spinner;

public interface Inter2 {
}
