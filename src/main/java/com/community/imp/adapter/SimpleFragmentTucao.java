/*
 * An empty fragment with no views or behaviour of its own.
 */
package com.community.imp.adapter;

import android.app.Fragment;

public class SimpleFragmentTucao extends Fragment{
}
