/*
 * Last wizard page: tapping its start area records in the "data" preferences that the wizard has
 * been seen, then opens LoadingHomeActivity and closes the wizard's activity.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.LoadingHomeActivity;

public class WizardFragment4 extends Fragment {
    private RelativeLayout rl_startapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view  = inflater.inflate(R.layout.wizard_frag3,container,false);
        rl_startapp = (RelativeLayout) view.findViewById(R.id.rl_startapp);
        rl_startapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor sharedata = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                // isNew is stored as the string "true"; commit writes it before returning, so it
                // is saved before the activity switch.
                sharedata.putString("isNew", "true");
                sharedata.commit();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoadingHomeActivity.class);
                startActivity(intent);
                // Finishing the host activity removes the wizard from the back stack, so Back from
                // the next screen does not return here.
                getActivity().finish();
            }
        });
        return view;
    }
}
