/*
 * Inflates the main layout and places a FragmentSettings in its content container.
 */
package com.brivenor.enjoysnmoritz;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores it and adding again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content, new FragmentSettings()).commit();
        }
    }
}
