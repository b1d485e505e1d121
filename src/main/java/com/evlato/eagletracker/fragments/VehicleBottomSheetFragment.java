package com.evlato.eagletracker.fragments;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VehicleBottomSheetFragment extends BottomSheetDialogFragment {
    public void sendData(String searchId, String type, String mobile, String name, String imei, String iconUrl) {
    }
}
