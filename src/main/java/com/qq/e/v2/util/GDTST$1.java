/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qq.e.v2.util;

class GDTST$1
{
}
