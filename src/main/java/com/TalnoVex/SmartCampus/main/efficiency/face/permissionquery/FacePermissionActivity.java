package com.TalnoVex.SmartCampus.main.efficiency.face.permissionquery;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FacePermissionActivity extends TitleActivity {
    public FacePermissionActivity() {
        super(R.string.efficiency_face_permission);
    }
}
