/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.sina.free.sm.pro.check;

class EmptyCheckHolder {
}
