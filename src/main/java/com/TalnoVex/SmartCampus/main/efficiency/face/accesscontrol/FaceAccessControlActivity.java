package com.TalnoVex.SmartCampus.main.efficiency.face.accesscontrol;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FaceAccessControlActivity extends TitleActivity {
    public FaceAccessControlActivity() {
        super(R.string.efficiency_face_access);
    }
}
