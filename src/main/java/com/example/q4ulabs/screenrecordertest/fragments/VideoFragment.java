/*
 * Lists saved screen recordings from a storage folder, sorts them by a stored choice and shows
 * them in a RecyclerView with a name search and a sort dialog. onCreateView wires the views and,
 * when all six runtime permissions are already granted, calls onRefresh. onRefresh resets
 * videosList so that loadSavedList collects the folder's files and hands them to GetVideosAsync.
 * That task builds Video entries off the main thread, then on the main thread swaps them into
 * videosList, sorts them with Sorting and builds a new adapter. The sort dialog stores its pick
 * under "saved_file_sorting_type_video" and reloads on dismiss, and search filters the current
 * videosList into a new adapter.
 */
package com.example.q4ulabs.screenrecordertest.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.BaseFragment;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.adaptor.VideoRecyclerAdapter;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoFragment extends BaseFragment {

    public ImageView fab;
    private RecyclerView videoRV;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView message,textViewScreenType,textViewInternalStorage;
    public VideoRecyclerAdapter adapter;
    private ArrayList<Video> videosList = new ArrayList<>();
    private SharedPreferences prefs;
    private MainActivity mainActivity;
    private boolean loadInOnCreate = false;
    private boolean isPermissionDenied;
    /**
     * Holds the same six permissions that checkPermissionNew checks one by one.
     */
    private final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private String[] sortingType;
    ArrayList<String> myList;
    private AppPreference appPreference;
    /**
     * Row of the sort dialog whose radio button is checked. It starts from the stored sort choice,
     * and MyAdapter.setSelectedIndex writes this outer field directly, so the checked row carries
     * over between openings of the dialog.
     */
    private int selectedIndex;


    public VideoFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recording_list, container, false);

        mainActivity = ((MainActivity) getActivity());
        appPreference = mainActivity.appPreference;
        // With no stored choice this is -1, which matches no dialog row and no case in Sorting, so
        // the list stays in the order the files were scanned.
        selectedIndex=appPreference.getInt("saved_file_sorting_type_video", -1);
        // prefs is fetched only once and kept if the view is created again.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sortingType=getResources().getStringArray(R.array.sortingType);
        message = (TextView) rootView.findViewById(R.id.message_tv);
        videoRV = (RecyclerView) rootView.findViewById(R.id.videos_rv);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(app.pnd.adshandler.R.color.colorAccent);
        // The host activity receives pull-to-refresh, not this fragment, so the activity must
        // implement OnRefreshListener or this cast throws ClassCastException.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());

        fab = (ImageView) rootView.findViewById(R.id.fab);
        // The button's look is chosen once, when the view is built: the light drawable while the
        // recorder service reports running, the normal one otherwise.
        if(!RecorderService.getInstance(mainActivity).isRecorderServiceRunning) {
            fab.setBackground(getActivity().getDrawable(R.drawable.floating_btn));
        }
        else{
            fab.setBackground(getActivity().getDrawable(R.drawable.floating_btn_light));
        }
        textViewScreenType=(TextView) rootView.findViewById(R.id.recordingtype);
        textViewInternalStorage=(TextView) rootView.findViewById(R.id.internalstoragesize);
        textViewScreenType.setTypeface(Utility.getFontCHIVOREGULAR(getActivity()));
        textViewInternalStorage.setTypeface(Utility.getFontCHIVOREGULAR(getActivity()));
        // Shows the two sizes from Utility in the form "<available> available/<total> in total".
        textViewInternalStorage.setText(Utility.getAvailableInternalMemorySize()+" available"+"/"+Utility.getTotalInternalMemorySize()+" in total");

        mProjectionManager=mainActivity.mgr;

        // Only checks permissions and never requests them; if any one is missing, no list is
        // loaded here.
        askPermission();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is handed to the host activity's requestSystemWindowsPermission with
                // argument 1; this fragment does nothing else on a tap.
                mainActivity.requestSystemWindowsPermission(1);
            }
        });

        return rootView;
    }

    public void onRefresh() {
        // The list is emptied first because loadSavedList only scans when videosList is empty.
        // A new list is taken rather than clearing the old one, which the adapter may still show
        // until the load swaps its own list in.
        videosList = new ArrayList<>();
        loadSavedList();
    }

    private void loadSavedList() {
        // When the list is not empty, this call does nothing, so a caller must reset videosList
        // first, as onRefresh does.
        if (videosList.isEmpty()) {
            // The folder comes from the default preferences under savelocation_key, with
            // "screenRecording" under the external storage root as the fallback.
            String path = prefs.getString(getString(R.string.savelocation_key), Environment.getExternalStorageDirectory() + File.separator + "screenRecording");

            File f = new File(path);
            // If the folder is missing, Utility.createDir is called; the check below asks the
            // filesystem again, so the folder is scanned only if it now exists as a directory.
            if (!f.exists()) {
                Utility.createDir();
                Log.d("SCREENRECORDRING_LOG", "Directory missing! Creating dir");
            }
            ArrayList<File> filesToAdd = new ArrayList<>();
            if (f.isDirectory() && f.exists()) {
                File[] files = Utility.getVideos(f.listFiles());
                filesToAdd.addAll(Arrays.asList(files));
            }

            // An empty or missing folder still starts the task with a zero-length array.
            // onPostExecute then shows the empty message and stops the spinner.
            File temp[] = new File[filesToAdd.size()];
            filesToAdd.toArray(temp);
            // The array is passed as one varargs element, which doInBackground reads back as
            // params[0].
            new GetVideosAsync().execute(temp);
        }
    }

    private void askPermission() {
        if (checkPermissionNew()) {
            onRefresh();
        }
    }

    /**
     * Returns true only when every one of the six permissions is granted; a single denial gives
     * false.
     */
    private boolean checkPermissionNew() {
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result4 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int result5 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int result6 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED
                && result4 == PackageManager.PERMISSION_GRANTED && result5 == PackageManager.PERMISSION_GRANTED && result6 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the background thread and appends to the load's own list, never to videosList.
     */
    private void addVideoList(File f, ArrayList<Video> videos) {
        // The display date is day, short month name and year, followed by a 12-hour time with an
        // AM/PM marker, in the default locale.
        String date = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa").format(new Date(f.lastModified()));
        // Sizes use integer division. For example, 3,500,000 bytes gives 3417 KB, then 3 MB, shown
        // as "3 MB". 800,000 bytes gives 781 KB and 0 MB, so it is shown as "781 KB".
        long size = f.length() / 1024;
        long sizeInMb = size / 1024;
        String fSize = sizeInMb > 0 ? String.valueOf(sizeInMb) + " MB" : String.valueOf(size) + " KB";
        String duration = Utility.fetchDuration(f.getPath());

        Log.d("MainActivity_1", "Test addVideoList changed.." +
                fSize + "  " + duration + "  " + f + "  ");
        // The Video gets the raw Date and the byte count next to the display strings; Sorting
        // compares the values read back through getLastModified and getFileLongSize.
        if(duration!=null) {
            Video video = new Video(f.getName(),
                    f,
                    new Date(f.lastModified()),
                    date,
                    fSize,
                    f.length(),
                    duration);
            videos.add(video);
        }else{
            // files without a readable duration are treated as broken and removed
            f.delete();
            Utility.deleteFileScanMedia(mainActivity,f);
        }

    }

    /**
     * Each call builds a new layout manager and a new adapter rather than notifying the old one.
     * The adapter field therefore always points at the list shown last, which may be a search
     * result.
     */
    private void setRecyclerView(ArrayList<Video> list) {
        videoRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        videoRV.setLayoutManager(layoutManager);
        adapter = new VideoRecyclerAdapter(mainActivity, appPreference,prefs, list);
        videoRV.setAdapter(adapter);
    }

    /**
     * myList gives the row labels. The chosen row index is stored only when type equals "sorting"
     * (ignoring case); any other type just moves the radio button and shows a toast. The stored
     * index is read by Sorting's cases 0 to 5, so the order of the labels must match those cases.
     */
    public void showSortDialog(final ArrayList<String> myList,String title,final String type) {
        this.myList=myList;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_listview, null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setView(convertView);
        ListView lv = (ListView) convertView.findViewById(R.id.mylistview);
        // The dialog is created before the item listener is set, so that the listener can dismiss
        // it after a pick.
        final AlertDialog alert = builder.create();
        alert.setTitle(" " + title);
        final MyAdapter myadapter = new MyAdapter(getActivity(), R.layout.adaptor_listview_item, myList);
        lv.setAdapter(myadapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SCREENRECORDRING_LOG","RadioButton Checking.."+position);
                // setSelectedIndex followed by notifyDataSetChanged re-binds the rows, which moves
                // the check to the tapped row before the dialog closes.
                myadapter.setSelectedIndex(position);
                myadapter.notifyDataSetChanged();
                System.out.println("RecordingSettingActivity.onItemClick.." + position);
                System.out.println("RecordingSettingActivity.onItemClick.." + position);
                if (type.equalsIgnoreCase("sorting")) {
                    appPreference.setInt("saved_file_sorting_type_video", position);
                }
                Toast.makeText(getContext(), "You have selected :Sort By " + myList.get(position), Toast.LENGTH_SHORT).show();
                alert.dismiss();
            }
        });

        alert.show();
        // Any dismissal, whether by a pick or by Cancel, calls onRefresh, so the folder is scanned
        // again and sorted by whatever choice is now stored.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onRefresh();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onRefresh();
            }
        });
    }
    /**
     * Sorts the list in place by the stored choice: 0 newest first, 1 oldest first, 2 name Z to A,
     * 3 name A to Z, 4 largest first, 5 smallest first. At most one branch matches. Any other
     * value, including the default -1, leaves the order unchanged.
     */
    private void Sorting( ArrayList<Video> list){
        Log.d("MainActivity_1", "Test addVideoList..." +
                "yes.." + appPreference.getInt("saved_file_sorting_type_video", -1));
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 0) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    return vid2.getLastModified().compareTo(vid1.getLastModified());
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 1) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    return vid1.getLastModified().compareTo(vid2.getLastModified());
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 2) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    String one = vid1.getFileName();
                    String two = vid2.getFileName();
                    // Only the part of the name before the first "_" is compared, ignoring case.
                    // "clip_2.mp4" and "Clip_9.mp4" compare equal, and Collections.sort is stable,
                    // so they keep their earlier order. A name without "_" is compared whole,
                    // extension included.
                    String[] onestring = one.split("_");
                    String[] twostring = two.split("_");
                    String oneform = onestring[0];
                    String twoform = twostring[0];
                    Log.d("VideoFragment","Test compare.."+twoform+"  "+oneform);
                    return twoform.compareToIgnoreCase(oneform);
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 3) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    String one = vid1.getFileName();
                    String two = vid2.getFileName();
                    String[] onestring = one.split("_");
                    String[] twostring = two.split("_");
                    String oneform = onestring[0];
                    String twoform = twostring[0];
                    Log.d("VideoFragment","Test compare111.."+oneform+"  "+twoform);
                    return  oneform.compareToIgnoreCase(twoform);
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 4) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    // The sizes are compared as boxed values, so compareTo orders them numerically
                    // by byte count.
                    return vid2.getFileLongSize().compareTo(vid1.getFileLongSize());
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_video", -1) == 5) {
            Collections.sort(list, new Comparator<Video>() {
                public int compare(Video vid1, Video vid2) {
                    return vid1.getFileLongSize().compareTo(vid2.getFileLongSize());
                }
            });
        }
    }

    /**
     * Does nothing while videosList is empty, so the current view stays as it is. An empty or null
     * query shows the whole videosList in its current sorted order.
     */
    public void search(String query){

        Log.d("VideoFragment","MainActivity.onQueryTextChange..Test search.."+query+"  "+  videosList.size()     );
        if(videosList.size()>0) {
            ArrayList<Video> searchTotalList = videosList;
            final ArrayList<Video> filteredList = new ArrayList<>();
            if (query == null || query.length() == 0) {
                searchTotalList = videosList;
            } else {
                // Lowercasing both the query and the file names makes the prefix match ignore
                // case. The query "Rec" matches "record_1.mp4" and "REC_2.mp4" but not
                // "my_rec.mp4".
                query = query.toString().toLowerCase();
                for (int i = 0; i < videosList.size(); i++) {
                    if (videosList.get(i) != null) {
                        String text = videosList.get(i).getFile().getName();
                        Video item = videosList.get(i);
                        if (text.toLowerCase().startsWith(query.toString())) {

                            // Matches are copied into new Video objects with the same fields. Only
                            // the filtered list goes to the new adapter, and videosList stays
                            // whole, so clearing the query brings every entry back.
                            filteredList.add(new Video(item.getFile().getName(),
                                    item.getFile(),
                                    item.getLastModified(),
                                    item.getCreationdate(),
                                    item.getFileSize(),
                                    item.getFileLongSize(),
                                    item.getTime()
                            ));

                        }

                    }
                }
                searchTotalList = filteredList;

            }
            if (searchTotalList != null && searchTotalList.size() > 0) {
                videoRV.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                Log.d("VideoFragment","MainActivity.onQueryTextChange111Test h.."+searchTotalList.size()+"  "+searchTotalList     );
                setRecyclerView(searchTotalList);
            } else {
                // With no match, the list is hidden, the message view is shown and a long toast
                // appears.
                Log.d("VideoFragment","MainActivity.onQueryTextChange Test search111.."+  searchTotalList.size());
                Toast.makeText(getActivity(), "No Apps Found!", Toast.LENGTH_LONG).show();
                videoRV.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * An inner class, so it reads and writes the fragment's fields. resolver is taken from the
     * activity when the task is built, and the spinner starts in onPreExecute before any scanning.
     */
    class GetVideosAsync extends AsyncTask<File[], Integer, ArrayList<Video>> {

        ContentResolver resolver = mainActivity.resolver;
        File[] files;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(final ArrayList<Video> videos) {
            // The load's own list becomes videosList here, on the main thread, so search and the
            // adapter only ever see a whole list.
            videosList = videos;
            // An empty result hides the RecyclerView and builds no adapter, so the earlier adapter
            // stays attached but out of sight.
            if (videos.isEmpty()) {
                videoRV.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            } else {
                // Sorting runs before the adapter is built, so the adapter receives the list
                // already ordered.
                Sorting(videos);
                setRecyclerView(videos);
                videoRV.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Puts a header Video built as Video(true, date) in front of every entry, so n videos give
         * 2n items. For example, 3 videos give 6 items.
         */
        private ArrayList<Video> addSections(ArrayList<Video> result) {
            ArrayList<Video> videos = new ArrayList<>();
            Date d1 = new Date();
            Log.d("SCREENRECORDRING_LOG", "Original Length: " + result.size());
            for (int i = 0; i < result.size(); i++) {
                Video v = result.get(i);
                videos.add(new Video(true, v.getLastModified()));
                videos.add(v);
                d1 = v.getLastModified();
            }
            Log.d("SCREENRECORDRING_LOG", "Length with sections: " + videos.size());
            return videos;
        }

        /**
         * Both dates are cut to local midnight before the whole days between them are counted.
         * 23:50 on one day and 00:10 the next are only 20 minutes apart, but their midnights are
         * one day apart, so the result is true.
         */
        private boolean addNewSection(Date d1, Date d2) {
            Calendar c1 = toCalendar(d1.getTime());
            Calendar c2 = toCalendar(d2.getTime());

            int diffDays = (int)Math.abs((c2.getTimeInMillis() - c1.getTimeInMillis()) / (24 * 60 * 60 * 1000));

            Log.d("SCREENRECORDRING_LOG", "Date diff is: " + diffDays);
            return diffDays > 0;
        }

        /**
         * Uses the default calendar and time zone and clears the hour, minute, second and
         * millisecond fields.
         */
        private Calendar toCalendar(long date){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<Video> doInBackground(File[]... params) {
            // A list of its own, so a load that overlaps another (a refresh while one runs) never
            // appends to the list the other fills or the adapter shows. onPostExecute makes it
            // videosList and sorts it in place, and search filters in that sorted order.
            ArrayList<Video> videos = new ArrayList<>();
            files = params[0];
            // Directories are skipped, and only paths that Utility.isVideoFile accepts reach
            // addVideoList. publishProgress is sent for every non-directory entry and carries its
            // index in the array.
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (!f.isDirectory()) {
                    if (Utility.isVideoFile(f.getPath())) {
                        addVideoList(f, videos);
                    }
                    publishProgress(i);
                }
            }
            return videos;

        }
    }

    /**
     * Caches a row's text and radio views in the row's tag, so a reused row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView tvSname;
        RadioButton radioButton;
    }
    /**
     * Backs the sort dialog's list. Each row shows a label and a radio button that reflects the
     * fragment's selectedIndex.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyAdapter(Context context, int textViewResourceId, List<String> newList) {
            super(context, textViewResourceId, newList);
            myContext = context;
            this.newList=newList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated without a parent, so its layout parameters from the XML root
                // do not apply.
                view = inflater.inflate(R.layout.adaptor_listview_item, null);
                holder.tvSname = (TextView) view.findViewById(R.id.tvtext_item);
                holder.radioButton=(RadioButton) view
                        .findViewById(R.id.radioButton);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The radio button's checked state is set on every call, reused rows included, by
            // comparing its position with selectedIndex.
            Log.d("MyAdapter","RecordingSettingActivity.onItemClick111.."+selectedIndex+"  "+position);
            if(selectedIndex==position){
                holder.radioButton.setChecked(true);
            }
            else{
                holder.radioButton.setChecked(false);
            }

            holder.tvSname.setText(newList.get(position).toString());
            return view;
        }

        public void setSelectedIndex(int position){
          selectedIndex = position;
        }
    }
    /**
     * Both of these calls go to whichever adapter setRecyclerView built last.
     */
    public boolean isMultiselect() {
       return adapter.isMultiSelect;
    }

    public void clearMultiSelect() {
        adapter.closeMultiselect();
    }
}
