package com.TalnoVex.SmartCampus.main.efficiency.face.myface;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FMFaceActivity extends TitleActivity {
    public FMFaceActivity() {
        super(R.string.efficiency_face_myface);
    }
}
