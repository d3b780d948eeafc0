/*
 * Builds a screen-recording settings screen with four list-backed choices (resolution, bitrate,
 * frame rate and countdown), plus two switches and a checkbox, all read from and written to
 * mainActivity.appPreference. onCreateView loads the four string arrays and shows each stored
 * 1-based position as its array entry. It also wires every row and arrow button to one of four
 * opener methods. Each opener copies the stored position into the shared selectedIndex field and
 * then calls showSettingDialog, whose MyAdapter draws a radio list from that field; a tap stores
 * the new position, and a dismiss listener refreshes the matching label. The notification-access
 * switch is checked against the system's enabled listener list when it is toggled on and again in
 * onResume.
 */
package com.example.q4ulabs.screenrecordertest.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.example.q4ulabs.screenrecordertest.BaseFragment;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.qsoft.screcorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SettingFragment extends BaseFragment {

    /**
     * Whole rows; clicking a row opens the same dialog as its arrow button.
     */
    private RelativeLayout relativeLayoutCountTxt, relativeLayoutResolution, relativeLayoutBitrate, relativeLayoutFPS;
    private ImageButton videoarrowResolution, arrowBitarte, framearrow, countdownarrow;
    AlertDialog.Builder alertDialog;
    ArrayList<String> myList;
    /**
     * Option labels for the four dialogs, loaded once in onCreateView; a stored position p maps to
     * index p - 1 in the matching array.
     */
    private String[] myBitrateList, myCountArrayList, myFPSArrayList, myResolutionArrayList;

    public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1;
    private TextView textViewTime, textViewBitrate,
            textViewFPS, textViewResolution;
    private Switch screenOffSwitch, automaticWhatsAppSwitch;
    private CheckBox floatingControl;
    private static final int REQUEST_SCREENSHOT = 59706;
    /**
     * Host activity cached in onCreateView; its appPreference holds every setting this screen
     * reads and writes, so onCreateView must run before any listener, dialog or onResume uses it.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_setting, container, false);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        myBitrateList = getActivity().getResources().getStringArray(R.array.BitratesArray);
        myCountArrayList = getActivity().getResources().getStringArray(R.array.countArray);
        myFPSArrayList = getActivity().getResources().getStringArray(R.array.FPSArray);
        myResolutionArrayList = getActivity().getResources().getStringArray(R.array.ResolutionArray);


        floatingControl =  (CheckBox) v.findViewById(R.id.floatingCheclbox);
        relativeLayoutCountTxt = (RelativeLayout) v.findViewById(R.id.setingCountDownTime);
        relativeLayoutResolution = (RelativeLayout) v.findViewById(R.id.resolution);
        relativeLayoutBitrate = (RelativeLayout) v.findViewById(R.id.bitrate);
        videoarrowResolution =  (ImageButton) v.findViewById(R.id.videoarrowResolution);
        arrowBitarte =  (ImageButton) v.findViewById(R.id.arrowBitarte);
        framearrow =  (ImageButton) v.findViewById(R.id.framearrow);
        countdownarrow =  (ImageButton) v.findViewById(R.id.countdownarrow);
        textViewTime = (TextView) v.findViewById(R.id.time);



        // Stored preference positions are 1-based
        Log.d("SettingFragment", "Test onCreateViewFragments.." + mainActivity.appPreference.getInt("count_down_timing_position_key_pref", -1));
        // A stored countdown position of 2 shows myCountArrayList[1], with "s" appended as a
        // seconds unit.
        textViewTime.setText(myCountArrayList[mainActivity.appPreference.getInt("count_down_timing_position_key_pref", -1) - 1] + "s");

        System.out.println("RecordingSettingActivity.onCreate..." + mainActivity.appPreference.getInt("recording_bitrate_position_key_pref", -1));
        textViewBitrate = (TextView) v.findViewById(R.id.bitratetext);
        // Same 1-based lookup as the countdown label, but with no suffix.
        textViewBitrate.setText(myBitrateList[mainActivity.appPreference.getInt("recording_bitrate_position_key_pref", -1) - 1]);
        relativeLayoutFPS = (RelativeLayout) v.findViewById(R.id.fPS);
        textViewFPS = (TextView) v.findViewById(R.id.fPSSize);
        textViewResolution = (TextView) v.findViewById(R.id.resolutionsize);
        // Concatenating with "" turns the array entry into the CharSequence argument; resolution
        // below is read the same way.
        textViewFPS.setText("" + myFPSArrayList[mainActivity.appPreference.getInt("frame_per_second_position_key_pref", -1) - 1]);
        textViewResolution.setText("" + myResolutionArrayList[mainActivity.appPreference.getInt("recording_resolution_position_key_pref", -1) - 1]);

        screenOffSwitch = (Switch) v.findViewById(R.id.switchid);
        // The saved state is applied before the change listener below is attached, so this initial
        // setChecked does not write back to the preference.
        screenOffSwitch.setChecked(mainActivity.appPreference.getBoolean("recording_screen_off_key_pref", false));

        automaticWhatsAppSwitch = (Switch) v.findViewById(R.id.running_package_switchid);

        automaticWhatsAppSwitch.setChecked(mainActivity.appPreference.getBoolean("whatsapp_call_recording_key_pref", false));

        // The checkbox uses a click listener, which does not fire on setChecked, so only user taps
        // reach the preference; by the time onClick runs, isChecked already reflects the toggled
        // state.
        floatingControl.setChecked(mainActivity.appPreference.getBoolean("floating_control_key_pref",false));

        floatingControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mainActivity.appPreference.setBoolean("floating_control_key_pref",floatingControl.isChecked());
            }
        });

        // For all four settings, the arrow button and the whole row call the same opener method.
        videoarrowResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSolution();
            }
        });
        arrowBitarte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitRate();
            }
        });
        framearrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameRate();
            }
        });
        countdownarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDown();
            }
        });
        relativeLayoutCountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDown();
            }
        });
        relativeLayoutFPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameRate();

            }
        });
        relativeLayoutResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSolution();
            }
        });
        relativeLayoutBitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitRate();
            }
        });
        // Each toggle writes the new state straight to the preference and does nothing else.
        screenOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.appPreference.setBoolean("recording_screen_off_key_pref", isChecked);

            }
        });
        automaticWhatsAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainActivity.appPreference.setBoolean("whatsapp_call_recording_key_pref", isChecked);
                // onResume turns both off again if the user comes back without granting access.
                if (isChecked && !hasNotificationAccess(getActivity())) {
                    // The preference is already true when the system notification-listener
                    // settings screen opens, and it stays true until onResume finds access still
                    // missing.
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            }
        });

		// Ad containers: the native view is added after any old children are removed, and a banner
		// header view goes into the second container.
		LinearLayout lnLayout = (LinearLayout) v.findViewById(R.id.adsnative);
        if (lnLayout != null)
        	if (lnLayout.getChildCount() > 0)
        		lnLayout.removeAllViews();
        lnLayout.addView(new AHandler().showNativeLarge(getActivity()));
        LinearLayout lnbannerAds = (LinearLayout) v.findViewById(R.id.adsbanner);
        lnbannerAds.addView(new AHandler().getBannerHeader(getActivity()));

        return v;
    }

    /**
     * Shared by the four opener methods and MyAdapter: it holds the 1-based position of the dialog
     * currently showing, so only one dialog's selection is tracked at a time.
     */
    private int selectedIndex;

    /**
     * Each opener loads its stored position into selectedIndex before showSettingDialog builds the
     * adapter, so the list opens with the saved row checked; a stored resolution of 3 checks the
     * third row.
     */
    private void reSolution() {

        String title = getActivity().getResources().getString(R.string.resolution_setting);
        selectedIndex = mainActivity.appPreference.getInt("recording_resolution_position_key_pref", -1);
        // A fresh ArrayList copy of the array is passed; the type string selects the preference
        // key written on a tap and the label refreshed on dismiss.
        showSettingDialog(new ArrayList<>(Arrays.asList(myResolutionArrayList)), title, "resolution", "Your Recording Resolution :");
    }

    private void bitRate() {
        String title = getActivity().getResources().getString(R.string.bitrateHeader);
        selectedIndex = mainActivity.appPreference.getInt("recording_bitrate_position_key_pref", -1);
        showSettingDialog(new ArrayList<>(Arrays.asList(myBitrateList)), title, "bitrate", "Your Recording Bitrate :");
    }

    private void frameRate() {
        String title = getActivity().getResources().getString(R.string.fps_key_Text);
        selectedIndex = mainActivity.appPreference.getInt("frame_per_second_position_key_pref", -1);
        showSettingDialog(new ArrayList<>(Arrays.asList(myFPSArrayList)), title, "FPS", "Your Recording FPS :");
    }

    private void countDown() {
        String title = getActivity().getResources().getString(R.string.count_down);
        selectedIndex = mainActivity.appPreference.getInt("count_down_timing_position_key_pref", -1);
        showSettingDialog(new ArrayList<>(Arrays.asList(myCountArrayList)), title, "countdown", "Your Recording Countdown :");
    }

    /**
     * Builds and shows a single-choice list dialog. type picks one of four preference keys by
     * case-insensitive match, text prefixes the confirmation toast, and arry supplies both the row
     * labels and the text later put on the screen's label. A type matching none of the four stores
     * nothing and refreshes nothing.
     */
    private void showSettingDialog(final ArrayList<String> arry, String title, final String type, final String text) {
        this.myList = arry;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getLayoutInflater().inflate(R.layout.dialog_listview, null);
        // Cancel has an empty handler; the button still closes the dialog, which runs the dismiss
        // listener below without any stored value having changed.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(view);

        ListView listView = (ListView) view.findViewById(R.id.mylistview);
        final AlertDialog alert = builder.create();
        alert.setTitle(" " + title);
        final MyAdapter myadapter = new MyAdapter(getActivity(), R.layout.adaptor_listview_item, arry);
        listView.setAdapter(myadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SCREENRECORDRING_LOG", "RadioButton Checking.." + position);
                // Updates the checked radio at once; notifyDataSetChanged redraws the visible rows
                // against the new selectedIndex.
                myadapter.setSelectedIndex(position);
                myadapter.notifyDataSetChanged();

                System.out.println("RecordingSettingActivity.onItemClick.." + position);
                // Converts the 0-based row to the 1-based value the preferences use: tapping the
                // first row stores 1.
                position = position + 1;
                System.out.println("RecordingSettingActivity.onItemClick.." + position);

                if (type.equalsIgnoreCase("bitrate")) {

                    mainActivity.appPreference.setInt("recording_bitrate_position_key_pref", position);
                } else if (type.equalsIgnoreCase("countdown")) {
                    mainActivity.appPreference.setInt("count_down_timing_position_key_pref", position);
                } else if (type.equalsIgnoreCase("FPS")) {
                    mainActivity.appPreference.setInt("frame_per_second_position_key_pref", position);
                } else if (type.equalsIgnoreCase("resolution")) {
                    mainActivity.appPreference.setInt("recording_resolution_position_key_pref", position);
                }
                // Only countdown values get the "s" suffix.
                String suffix = "";
                if (type.equalsIgnoreCase("countdown")) {
                    suffix = "s";
                } else {
                    suffix = "";
                }

                // position - 1 undoes the shift above, so the toast names the tapped row; tapping
                // row 0 of the countdown list shows text, the first entry and "s".
                Toast.makeText(getActivity(), text + arry.get(position-1) + suffix, Toast.LENGTH_SHORT).show();

                // Dismissing fires the dismiss listener, which rereads the value just written to
                // update the label.
                alert.dismiss();
            }
        });
        alert.show();

        // Attached after show(); it still runs because dismissal happens later through a tap,
        // Cancel or back. The label is rebuilt from arry and the stored position, so after Cancel
        // it keeps showing the unchanged value.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type.equalsIgnoreCase("bitrate")) {
                    textViewBitrate.setText(arry.get(mainActivity.appPreference.getInt("recording_bitrate_position_key_pref", -1) - 1));
                } else if (type.equalsIgnoreCase("countdown")) {
                    textViewTime.setText(arry.get(mainActivity.appPreference.getInt("count_down_timing_position_key_pref", -1) - 1) + "s");
                } else if (type.equalsIgnoreCase("FPS")) {
                    textViewFPS.setText(arry.get(mainActivity.appPreference.getInt("frame_per_second_position_key_pref", -1) - 1));
                } else if (type.equalsIgnoreCase("resolution")) {
                    textViewResolution.setText(arry.get(mainActivity.appPreference.getInt("recording_resolution_position_key_pref", -1) - 1));
                }
            }
        });


        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type.equalsIgnoreCase("bitrate")) {
                    textViewBitrate.setText(arry.get(mainActivity.appPreference.getInt("recording_bitrate_position_key_pref", -1) - 1));
                } else if (type.equalsIgnoreCase("countdown")) {
                    textViewTime.setText(arry.get(mainActivity.appPreference.getInt("count_down_timing_position_key_pref", -1) - 1) + "s");
                } else if (type.equalsIgnoreCase("FPS")) {
                    textViewFPS.setText(arry.get(mainActivity.appPreference.getInt("frame_per_second_position_key_pref", -1) - 1));
                } else if (type.equalsIgnoreCase("resolution")) {
                    textViewResolution.setText(arry.get(mainActivity.appPreference.getInt("recording_resolution_position_key_pref", -1) - 1));
                }
            }
        });
    }

    /**
     * Renders each option as a text row with a radio button, checking only the row that matches
     * the fragment's selectedIndex; the labels come from its own reference to the passed list.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyAdapter(Context context, int resource, List<String> listItem) {
            super(context, resource, listItem);
            this.myContext = context;
            this.newList = listItem;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their two views cached in a ViewHolder tag; recycled
            // rows reuse the cached views and skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                // Inflated with a null parent and attached by the ListView when the row is
                // returned.
                convertView = inflater.inflate(R.layout.adaptor_listview_item,null);
                viewHolder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                viewHolder.radioButton  = (RadioButton)convertView.findViewById(R.id.radioButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // selectedIndex holds the stored value, which is one more than the row, so a stored 2
            // marks the second row (position 1) as checked. Reused rows are set again too.
            if (selectedIndex -1 == position) {
                viewHolder.radioButton.setChecked(true);
            }else{
                viewHolder.radioButton.setChecked(false);
            }
            viewHolder.tvSname.setText(newList.get(position).toString());
            return convertView;
        }

        public void setSelectedIndex(int position) {
            // Stored as the 1-based value getView compares against.
            selectedIndex = position + 1;
        }

    }

    /**
     * Holds one row's label and radio button, stored as the row view's tag.
     */
    private class ViewHolder {
        TextView tvSname;
        RadioButton radioButton;

    }

    /**
     * Turns the notification-access switch off from outside the fragment. On a checked switch,
     * setChecked(false) also fires its listener, which writes false too; the explicit write covers
     * a switch that was already off.
     */
    public void onDisableSwitch()
    {
        automaticWhatsAppSwitch.setChecked(false);
        mainActivity.appPreference.setBoolean("whatsapp_call_recording_key_pref", false);
    }

    /**
     * Access counts as granted when this app's own package name appears in the set of packages the
     * system has enabled as notification listeners.
     */
    private boolean hasNotificationAccess(@NonNull Context context) {
        String pkg = context.getPackageName();
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages (context);


        Log.d("SettingFragment","Test hasNotificationAccess..."+enabledPackages+"  "+pkg+ "  " +enabledPackages.contains(pkg));
        return enabledPackages.contains(pkg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from the settings screen
        // opened by the switch. If this package is still not an enabled listener, the option is
        // forced off; setChecked(false) does not reopen settings, because the listener only does
        // so when isChecked is true.
        if(!hasNotificationAccess(getActivity()))
        {
            mainActivity.appPreference.setBoolean("whatsapp_call_recording_key_pref", false);
            automaticWhatsAppSwitch.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A new AHandler is created only to call onAHandlerDestroy as the fragment is destroyed.
        new AHandler().onAHandlerDestroy();
    }
}
