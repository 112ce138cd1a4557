/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.sina.free.sm.pro.net;

class Placeholder {
}
