/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.quadalix.seltania.view;

class AbstractMappable2DoFragment$1 {}
