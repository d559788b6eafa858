/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package com.TalnoVex.SmartCampus;

public final class Manifest {
    public static final class permission {
        /**
         * GetuiSdk使用到的权限
         */
        public static final String SmartCampus = "getui.permission.GetuiService.com.TalnoVex.SmartCampus";
    }
}
