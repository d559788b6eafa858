// Stand-in for the Crashlytics kit of Fabric (a crash-report service): it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
