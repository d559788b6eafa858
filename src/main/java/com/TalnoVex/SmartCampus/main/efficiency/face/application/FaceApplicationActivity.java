package com.TalnoVex.SmartCampus.main.efficiency.face.application;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FaceApplicationActivity extends TitleActivity {
    public FaceApplicationActivity() {
        super(R.string.efficiency_face_application);
    }
}
