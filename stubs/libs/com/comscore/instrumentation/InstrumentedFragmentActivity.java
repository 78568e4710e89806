// Stand-in for comScore's InstrumentedFragmentActivity: the support FragmentActivity with no instrumentation
// (the app reports foreground changes itself). It overrides nothing, so FragmentActivity's protected lifecycle
// methods can be overridden as public (BaseActivity) or protected (its subclasses).
package com.comscore.instrumentation;

import android.support.v4.app.FragmentActivity;

public class InstrumentedFragmentActivity extends FragmentActivity {
}
