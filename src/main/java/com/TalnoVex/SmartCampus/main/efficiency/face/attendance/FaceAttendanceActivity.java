package com.TalnoVex.SmartCampus.main.efficiency.face.attendance;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FaceAttendanceActivity extends TitleActivity {
    public FaceAttendanceActivity() {
        super(R.string.efficiency_face_attendance);
    }
}
