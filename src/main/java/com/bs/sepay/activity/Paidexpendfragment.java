/*
 * Empty support-library Fragment subclass with no members of its own.
 */
package com.bs.sepay.activity;

import android.support.v4.app.Fragment;

public class Paidexpendfragment extends Fragment{
}
