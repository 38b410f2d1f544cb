package com.dalrevia.nerg.poen;

import android.app.Activity;

/** The Battery tab. Its screen is not part of this code. */
public class MainActivity extends Activity {
}
