/*
 * Inflates the settings layout and wires its clear button. A tap empties the favourites through
 * the shared DataManager and confirms with a short toast.
 */
package com.welbelix.tupian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Settings tab: one action, clearing the favourites.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the main thread, and the toast follows whatever clear did.
                DataManager.sharedManager().clear();
                Toast.makeText(getActivity(), "收藏已清空", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
