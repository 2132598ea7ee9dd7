package com.belriria.toplay.widget;

/**
 * The widget slot of the publish screens (ActivityDetailActivity2.widget). The code declares the
 * field but uses no member of it, so the class has none.
 */
public class CommonWidget {
}
