/*
 * Finds image files in the folder chosen as the save location, turns each into a Video entry on a
 * background task, sorts the entries by a stored choice and shows them in a RecyclerView, with a
 * message in its place when there are none. onCreateView wires the views and starts the first load
 * through askPermission, which loads only when six runtime permissions are all granted. onRefresh
 * starts each load; GetVideosAsync builds a new list and swaps it into videosList on the main
 * thread. The sort dialog stores its choice and reloads on dismiss. search filters videosList by
 * name prefix without changing it.
 */
package com.example.q4ulabs.screenrecordertest.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.service.FloatingControlServiceScreenShot;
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

public class ScreenShotFragment extends BaseFragment {

    /**
     * Holds the option labels last passed to showSortDialog; the dialog's click handler reads the
     * chosen label from its own parameter.
     */
    ArrayList<String> myList;
    private RecyclerView videoRV;
    private TextView textViewScreenType;
    private TextView textViewInternalStorage;
    private TextView message;
    /**
     * Replaced as a whole by onRefresh and onPostExecute rather than edited, and read by search as
     * the full unfiltered set.
     */
    private ArrayList<Video> videosList = new ArrayList<>();

    private boolean loadInOnCreate = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    public VideoRecyclerAdapter adapter;
    private MediaProjectionManager mProjectionManager;
    private SharedPreferences prefs;
    private MediaProjection mMediaProjection;
    private String[] sortingType;
    private MainActivity mainActivity;
    /**
     * Shared with MyAdapter: the adapter reads it to check a radio button and setSelectedIndex
     * writes it, so the dialog opens on the stored choice.
     */
    private int selectedIndex;
    private AppPreference appPreference;
    public ImageView fab;
    private final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private boolean isPermissionDenied ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recording_list, container, false);
        // The fragment must be hosted by MainActivity; the cast fails otherwise, and
        // appPreference, mgr and resolver are all read from it.
        mainActivity = (MainActivity) getActivity();
        appPreference = mainActivity.appPreference;
        // The default of -1 checks no radio button in the sort dialog and matches no case in
        // Sorting, so the list keeps the order it was built in.
        selectedIndex = appPreference.getInt("saved_file_sorting_type_screenshot", -1);
        // Taken once and kept, so it survives the view being rebuilt.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        sortingType = getResources().getStringArray(R.array.sortingType);
        message = rootView.findViewById(R.id.message_tv);

        message.setText("No Screenshots available!!");
        videoRV = rootView.findViewById(R.id.videos_rv);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(app.pnd.adshandler.R.color.colorAccent);
        // The host activity must implement OnRefreshListener, or this cast throws; a swipe is
        // handled there, not here.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
        fab = rootView.findViewById(R.id.fab);
        // The button shows one of two drawables depending on whether
        // FloatingControlServiceScreenShot is running when the view is built; it is not updated
        // later from this fragment.
        if(!Utility.isMyServiceRunning(FloatingControlServiceScreenShot.class,getActivity())) {
            fab.setBackground(getActivity().getDrawable(R.drawable.capture_screenshot));
        }else{
            fab.setBackground(getActivity().getDrawable(R.drawable.capture_screenshot_light));
        }
        textViewScreenType = rootView.findViewById(R.id.recordingtype);
        textViewInternalStorage = rootView.findViewById(R.id.internalstoragesize);
        textViewScreenType.setTypeface(Utility.getFontCHIVOREGULAR(getActivity()));
        textViewScreenType.setText("Capture ScreenShot");
        textViewInternalStorage.setTypeface(Utility.getFontCHIVOREGULAR(getActivity()));
        textViewInternalStorage.setText( Utility.getAvailableInternalMemorySize()+ " " + "available" + "/" + Utility.getTotalInternalMemorySize() + " " + "in total");

        mProjectionManager = mainActivity.mgr;

        // Runs before the click listener is set. If any permission is missing, nothing is loaded
        // here and the list stays empty until onRefresh is called from elsewhere.
        askPermission();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the capture request to MainActivity with the code 2; this fragment does
                // nothing more on the click.
                mainActivity.requestSystemWindowsPermission(2);
            }
        });

        return rootView;
    }


    private void askPermission() {
        if (checkPermissionNew()) {
            Log.d(ScreenShotFragment.class.getSimpleName(), "Test askPermissioscreenshot..");
            onRefresh();
        }
    }

    /**
     * Checks CAMERA as well as the five permissions in PERMISSIONS, and returns true only when all
     * six are granted; a single missing one gives false.
     */
    private boolean checkPermissionNew() {
        int RECORD_AUDIO = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CALL_PHONE = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        int systemCamera = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        return (RECORD_AUDIO == PackageManager.PERMISSION_GRANTED &&
                READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                CALL_PHONE == PackageManager.PERMISSION_GRANTED &&
                READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED&&
                systemCamera == PackageManager.PERMISSION_GRANTED
        );

    }

    /**
     * Emptying first is needed: loadSavedList does nothing while videosList still holds entries.
     * A new list is taken rather than clearing the old one, which the adapter may still show until
     * the load swaps its own list in.
     */
    public void onRefresh() {
        videosList = new ArrayList<>();
        loadSavedList();
    }

    private void loadSavedList() {
        if (videosList.isEmpty()) {
            // The folder comes from the save-location preference and falls back to screenRecording
            // under external storage. Both this and the videos fragment could read the same key.
            File root = new File(prefs.getString(getString(R.string.savelocation_key), Environment.getExternalStorageDirectory() + File.separator + "screenRecording"));
            if (!root.exists()) {
                Utility.createDir();
                Log.d("SCREENRECORDRING_LOG", "Directory missing! Creating dir");
            }
            ArrayList<File> files = new ArrayList<>();
            // Checked again after createDir, so a folder that still does not exist leaves files
            // empty. The task then runs with an empty array and onPostExecute shows the message.
            if (root.isDirectory() && root.exists()) {
                files.addAll(Arrays.asList(Utility.getVideos(root.listFiles())));
            }
            // A new task runs for each load. The background task filters by isImageFile, so any
            // non-image files that getVideos lets through are dropped there.
            new GetVideosAsync().execute(files.toArray(new File[files.size()]));
        }
    }



    /**
     * Runs on the background thread and appends to the load's own list, never to videosList.
     */
    private void addVideoList(File file, ArrayList<Video> videos) {
        // Uses the default locale and a 12-hour clock with an AM/PM marker, for example
        // 05-Mar-2021 03:07:09 PM.
        String creationDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa").format(new Date(file.lastModified()));
        String fileSize;
        // Integer division truncates at each step. For example, 3,500,000 bytes gives 3417 KB, and
        // 3417 / 1024 is 3, so the size shows as "3 MB". 500,000 bytes gives 488 KB, which stays
        // below 1024 and shows as "488 KB".
        long size = file.length() / 1024;
        if ((size / 1024) > 0) {
            size = size / 1024;
            fileSize = String.valueOf(size) + " " + "MB";
        } else {
            fileSize = String.valueOf(size) + " " + "KB";
        }

        String duration = Utility.fetchDuration(file.getPath());
        Log.d("MainActivity_1", "Test addVideoList.." + duration);
        Video video = new Video(file.getName(), file, new Date(file.lastModified()), creationDate, fileSize, file.length(), duration);
        videos.add(video);
    }

    /**
     * Builds a new layout manager and a new adapter on every call, so the adapter shows exactly
     * the list passed in: the sorted load or a search result. This is the only place adapter is
     * assigned.
     */
    private void setRecyclerView(ArrayList<Video> videosList) {
        videoRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        videoRV.setLayoutManager(layoutManager);
        adapter = new VideoRecyclerAdapter(mainActivity,appPreference, prefs, videosList);
        videoRV.setAdapter(adapter);


    }



    /**
     * The position of a clicked item is stored as the sort code, so myList must be in the order
     * Sorting expects, 0 to 5.
     */
    public void showSortDialog(ArrayList<String> myList, String title, final String type) {
        this.myList = myList;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.dialog_listview, null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(view);
        ListView listView = (ListView) view.findViewById(R.id.mylistview);
        final AlertDialog alert = builder.create();
        alert.setTitle(" " + title);

        final MyAdapter myadapter = new MyAdapter(getActivity(), R.layout.adaptor_listview_item, myList);

        listView.setAdapter(myadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SCREENRECORDRING_LOG", "RadioButton Checking.." + position);
                myadapter.setSelectedIndex(position);
                myadapter.notifyDataSetChanged();
                System.out.println("RecordingSettingActivity.onItemClick.." + position);
                System.out.println("RecordingSettingActivity.onItemClick.." + position);
                // Only the "sorting" type saves the choice; any other type still moves the radio
                // selection and shows the toast.
                if (type.equalsIgnoreCase("sorting")) {
                    appPreference.setInt("saved_file_sorting_type_screenshot", position);

                }

                Toast.makeText(getContext(), "You have selected : " + "Sort By"+
                        " " + myList.get(position), Toast.LENGTH_SHORT).show();
                alert.dismiss();
            }
        });

        alert.show();
        // Set after show, but it still fires on every later dismiss, whether from an item click or
        // Cancel. Each dismiss calls onRefresh, which reloads the folder and applies the stored
        // sort.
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
     * Sorts in place by the stored code: 0 newest first, 1 oldest first, 2 and 3 name prefix
     * descending and ascending, 4 largest first, 5 smallest first. Any other value, -1 included,
     * leaves the order unchanged. Collections.sort is stable, so equal keys keep their relative
     * order.
     */
    private void Sorting(ArrayList<Video> videosList) {

        Log.d("MainActivity_1", "Test addVideoList..." + "yes.." + appPreference.getInt("saved_file_sorting_type_screenshot", -1));
        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 0) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    return rhs.getLastModified().compareTo(lhs.getLastModified());
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 1) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    return lhs.getLastModified().compareTo(rhs.getLastModified());
                }
            });
        }
        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 2) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    // The prefix is the text before the first underscore. A name with no
                    // underscore is used whole, so "Shot_12.png" compares as "Shot" and
                    // "alpha.png" as "alpha.png". For case 2, "Shot" sorts before "alpha.png",
                    // since the comparison ignores case and runs descending.
                    String[] lhsParts = lhs.getFileName().split("_");

                    String[] rhsParts = rhs.getFileName().split("_");
                    String lhsPrefix = lhsParts[0];
                    String rhsPrefix = rhsParts[0];
                    Log.d("VideoFragment", "Test comparescreenshot.." + rhsPrefix + "  " + lhsPrefix);
                    return rhsPrefix.compareToIgnoreCase(lhsPrefix);
                }
            });

        }
        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 3) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    String[] lhsParts = lhs.getFileName().split("_");

                    String[] rhsParts = rhs.getFileName().split("_");
                    String lhsPrefix = lhsParts[0];
                    String rhsPrefix = rhsParts[0];
                    Log.d("VideoFragment", "Test comparescreenShot111.." + lhsPrefix + "  " + rhsPrefix);
                    return lhsPrefix.compareToIgnoreCase(rhsPrefix);
                }
            });

        }
        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 4) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    // Compares the exact byte length, not the rounded size text, so two files both
                    // shown as "3 MB" still sort by their true size.
                    return rhs.getFileLongSize().compareTo(lhs.getFileLongSize());
                }
            });

        }

        if (appPreference.getInt("saved_file_sorting_type_screenshot", -1) == 5) {
            Collections.sort(videosList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    return lhs.getFileLongSize().compareTo(rhs.getFileLongSize());
                }
            });
        }
    }
    /**
     * Does nothing while videosList is empty. A null or empty query shows the whole list again.
     * videosList is never narrowed, so each search starts from every loaded entry.
     */
    public void search(String s) {
        if (videosList.size() > 0) {

            List<Video> searchTotalList = videosList;
            List<Video> filteredList = new ArrayList<>();
            if (!(s == null || s.length() == 0)) {
                String filterString = s.toString().toLowerCase();
                Video item;
                for (int i = 0; i < videosList.size(); i++) {
                if (videosList.get(i) != null) {
                    String title = videosList.get(i).getFile().getName();
                    item = videosList.get(i);
                    // The match is case-insensitive and anchored at the start of the name: "scr"
                    // matches "Screen_1.png" but not "myScreen.png".
                    if (title.toLowerCase().startsWith(filterString)) {
                        // Result entries are new Video objects built from the same file and
                        // fields, with the name taken from the file.
                        filteredList.add(new Video(item.getFile().getName(),item.getFile(),item.getLastModified(),item.getCreationdate(),item.getFileSize(),item.getFileLongSize(),item.getTime()));
                    }
                }
               }
                searchTotalList = filteredList;
            }


            if (searchTotalList != null && searchTotalList.size() > 0) {
                videoRV.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                // The cast holds because searchTotalList is always either videosList or
                // filteredList, and both are ArrayLists.
                setRecyclerView((ArrayList<Video>) searchTotalList);

            } else {
                Toast.makeText(getActivity(), "No Apps Found!",Toast.LENGTH_LONG).show();
                videoRV.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Both methods rely on adapter, which stays null until setRecyclerView has run once after a
     * non-empty load or a search with results.
     */
    public boolean isMultiselect(){
        return adapter.isMultiSelect;
    }
    public void clearMultiSelect() {
        adapter.closeMultiselect();
    }
    /**
     * Inner, not static, so setSelectedIndex and getView work on the fragment's own selectedIndex
     * field.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> items;

        public MyAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);
            myContext = context;
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
            // reuses the cached views without another lookup.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adaptor_listview_item, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The radio state is applied on every call, so reused rows follow selectedIndex too.
            Log.d(MyAdapter.class.getSimpleName(), "Test getView screenshot.." + selectedIndex+"  "+position);
            if(selectedIndex == position){
                holder.radioButton.setChecked(true);
            }else{
                holder.radioButton.setChecked(false);
            }
            holder.tvSname.setText(items.get(position).toString());
            return convertView;
        }
        public void setSelectedIndex(int ind)
        {
            selectedIndex = ind;
        }
    }


    private class ViewHolder

    {
        RadioButton radioButton;
        TextView tvSname;

    }

    /**
     * Its methods run in AsyncTask's order: onPreExecute on the main thread, doInBackground off
     * it, then onPostExecute on the main thread. That keeps view changes and the videosList swap
     * off the worker thread. It is an inner class, so it calls the fragment's addVideoList,
     * Sorting and setRecyclerView directly.
     */
    class GetVideosAsync extends AsyncTask<File[], Integer, ArrayList<Video>> {
        /**
         * Read from the host activity when the task is created.
         */
        ContentResolver resolver = mainActivity.resolver;
        File[] files;


        private GetVideosAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pairs with setRefreshing(false) at the end of onPostExecute, so the spinner shows
            // for as long as the load runs.
            swipeRefreshLayout.setRefreshing(true);

        }

        @Override
        protected void onPostExecute(ArrayList<Video> videos) {
            // The load's own list becomes videosList here, on the main thread, so search and the
            // adapter only ever see a whole list. Sorting reorders it in place.
            videosList = videos;
            if (videos.isEmpty()) {
                videoRV.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            } else {
                // Sorted before the adapter is built, so the first layout already shows the stored
                // order.
                Sorting(videos);
                setRecyclerView(videos);
                videoRV.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
        /**
         * Inserts a header Video(true, date) before the first entry, and again wherever an entry
         * falls on a different calendar day from the last header. For example, entries on March 3,
         * March 3 and March 4 give header, entry, entry, header, entry: five items. The input
         * should already be sorted by date for the headers to group by day.
         */
        private ArrayList<Video> addSections(ArrayList<Video> videos){

            ArrayList<Video> dataSectionList = new ArrayList<>();
            Date last = new Date();

            Log.d("SCREENRECORDRING_LOG", "Original Length: " + videos.size());
            for (int i=0; i<videos.size(); i++) {
                Video newVideo = videos.get(i);
                if (i == 0) {
                    dataSectionList.add(new Video(true, newVideo.getLastModified()));
                    dataSectionList.add(newVideo);
                    last = newVideo.getLastModified();
                } else {
                    if (addNewSection(last, newVideo.getLastModified())) {
                        dataSectionList.add(new Video(true, newVideo.getLastModified()));
                        last = newVideo.getLastModified();
                    }
                    dataSectionList.add(newVideo);
                }
            }

            Log.d("SCREENRECORDRING_LOG", "Length with sections: " + dataSectionList.size());
            return dataSectionList;
        }
        /**
         * Both dates are cut to local midnight before subtracting. For example, 23:50 on one day
         * and 00:10 on the next differ by 20 minutes, but their midnights differ by 86,400,000 ms,
         * which is 1 day, so it returns true.
         */
        private boolean addNewSection(Date old, Date newDate) {
            Calendar oldDay = toCalendar(old.getTime());
            Calendar newDay = toCalendar(newDate.getTime());
            long oldTimestamp = oldDay.getTimeInMillis();
            long newTimestamp = newDay.getTimeInMillis();
            long date_diff = newTimestamp-oldTimestamp;

            // Math.abs makes the order of the two dates irrelevant. Any difference of less than
            // one whole day truncates to 0 and gives false.
            int diff = (int) Math.abs(date_diff / (1000*60*60*24));
            Log.d("SCREENRECORDRING_LOG", "Date diff is: " + diff);
            return diff > 0;
        }
        /**
         * Uses the default time zone through Calendar.getInstance, so the day boundaries follow
         * the device's local time.
         */
        private Calendar toCalendar(long timestamp) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(timestamp);
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            return time;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<Video> doInBackground(File[]... params) {
            // Only the first array is used; loadSavedList always passes exactly one.
            files=params[0];
            ArrayList<Video> videos = new ArrayList<>();

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    // The if has no braces and covers only addVideoList. publishProgress below
                    // runs for every file that is not a directory, image or not, and
                    // onProgressUpdate only calls super.
                    if(Utility.isImageFile(file.getPath()))
                    addVideoList(file, videos);
                    publishProgress(i);
                }
            }

            // A list of its own, so a load that overlaps another (a refresh while one runs) never
            // appends to the list the other fills or the adapter shows.
            return videos;

        }

    }



}
