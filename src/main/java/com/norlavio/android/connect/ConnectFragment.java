package com.norlavio.android.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavio.android.R;
import com.norlavio.android.models.Connect;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Connect tab: a two-row menu that shows the user's own QR code or opens the scanner to read
 * someone else's.
 */
public class ConnectFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Row positions, in the order the rows are added in onCreateView.
    private static final int MENU_MY_QR_CODE = 0;
    private static final int MENU_SCAN_QR_CODE = 1;

    public static ConnectFragment newInstance() {
        ConnectFragment fragment = new ConnectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);

        List<Connect> connectMenus = new ArrayList<Connect>();
        connectMenus.add(new Connect(getString(R.string.connect_menu_my_qr_code)));
        connectMenus.add(new Connect(getString(R.string.connect_menu_scan_qr_code)));

        ListView listViewConnect = (ListView) view.findViewById(R.id.listViewConnect);
        listViewConnect.setAdapter(new ConnectAdapter(getActivity(), connectMenus));
        listViewConnect.setOnItemClickListener(this);

        FlurryAgent.logEvent("ViewConnect");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case MENU_MY_QR_CODE:
                startActivity(new Intent(getActivity(), GenerateQRCodeActivity.class));
                break;
            case MENU_SCAN_QR_CODE:
                // The QR screen opens the scanner itself, so a connection scanned from here ends as one
                // from its Read QR button does: that screen closes and the People tab shows.
                startActivity(new Intent(getActivity(), GenerateQRCodeActivity.class).putExtra("read_qr", true));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
