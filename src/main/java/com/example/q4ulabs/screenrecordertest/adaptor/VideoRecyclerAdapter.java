/*
 * Lists recorded .mp4 videos and screenshot images in a RecyclerView, with a native ad row after
 * the first five entries and then after every four. getItemCount, getItemViewType and toIndex work
 * together to map adapter positions to list indices. Each entry row loads a thumbnail with
 * Picasso, opens a player or image viewer on tap, and offers share, delete, rename and edit from a
 * popup menu. A long press starts a support ActionMode; while it runs, taps toggle the selected
 * flag kept on each Video, the field count mirrors the selection, and the action menu deletes,
 * shares or selects entries. The context passed in must be an AppCompatActivity, since ad views,
 * full-screen ads and the action mode all cast it.
 */
package com.example.q4ulabs.screenrecordertest.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.example.q4ulabs.screenrecordertest.activity.DisplayImageActivity;
import com.example.q4ulabs.screenrecordertest.activity.EditImageActivity;
import com.example.q4ulabs.screenrecordertest.activity.EditVideoActivity;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.activity.VideoActivity;
import com.example.q4ulabs.screenrecordertest.dialog.CustomDialogRenameFile;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.example.q4ulabs.screenrecordertest.utils.VideoRequestHandler;
import com.qsoft.screcorder.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_SECTION = 0;
    private static final int VIEW_ITEM = 1;
    /**
     * Ad rows are built from an AHandler view and have no case in onBindViewHolder, so no entry
     * data is ever bound to them.
     */
    private static final int VIEW_SECTION_ADS = 2;
    /**
     * Created by setMultiSelect when a long press starts selection and null until then, which is
     * why closeMultiselect checks it first.
     */
    private ActionMode mActionMode;
    private Context context;
    private ArrayList<Video> videos;
    /**
     * Refers to the same list object as videos, not a copy, so a removal through one is seen
     * through the other.
     */
    private ArrayList<Video> videosTemp;
    private ArrayList<Video> searchList;
    private AppPreference appPreference;
    private SharedPreferences preferences;
    private MainActivity videosListActivity;
    private Picasso picassoInstance;
    /**
     * True while the action mode is open; it hides the overflow buttons and turns taps on a row
     * into selection toggles.
     */
    public boolean isMultiSelect = false;
    /**
     * Number of selected entries, shown as the action mode title; onPlayView ends the mode when a
     * tap brings it back to 0.
     */
    private int count = 0;
    /**
     * Says which way the select_all action toggles next; setMultiSelect resets it to false each
     * time selection starts.
     */
    private boolean isselectAll;

    /**
     * The Picasso instance is built on the application context with VideoRequestHandler
     * registered, so the video scheme used for .mp4 thumbnails in onBindViewHolder can be loaded;
     * images use the default Picasso instead.
     */
    public VideoRecyclerAdapter(Context context, AppPreference appPreference, SharedPreferences preferences, ArrayList<Video> videos) {
        this.videos = videos;
        this.videosTemp = videos;
        this.context = context;
        this.appPreference = appPreference;
        this.preferences = preferences;
        VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
        picassoInstance = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(videoRequestHandler).build();
        if (mActionMode != null) {
            mActionMode.finish();
        }
        isselectAll = false;
        Log.d("VideoRecyclerAdapter", "select_all6666.." + videos.size());

    }

    @Override
    public int getItemViewType(int position) {
        Log.d("VideoRecyclerAdapter", "Test getItemViewType..." + position + "  " + videosTemp.size());
        // every fifth position (except the first) shows a native ad
        if (position > 0) {
            // For example, positions 0 to 4 are items and 5, 10 and 15 are ads. An ad row comes in
            // addition to the entries (see getItemCount and toIndex), so no entry is hidden by it.
            return position % 5 == 0 ? VIEW_SECTION_ADS : VIEW_ITEM;
        } else {
            return VIEW_ITEM;
        }
    }

    /**
     * Indexes videos directly, so the caller must pass a list index, not an adapter position that
     * may count ad rows.
     */
    public boolean isSection(int position) {
        return videos.get(position).isSection();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_SECTION: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_video_section, parent, false);
                return new SectionViewHolder(v);
            }
            case VIEW_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_video_list, parent, false);
                return new ItemViewHolder(v);
            }
            // The ad view needs the context to be an Activity; it is wrapped in a
            // SectionViewHolder so the adapter can return it as a holder.
            case VIEW_SECTION_ADS:
                return new SectionViewHolder(new AHandler().showNativeMedium((Activity) context));

        }

        // Any view type not listed above falls back to an entry row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_video_list, parent, false);
        return new ItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Fetched for every position, ad slots included. An ad row maps to the entry before it, so
        // the index is always in range.
        final Video video = videos.get(toIndex(position));
        switch (holder.getItemViewType()) {
            case VIEW_SECTION:
                final SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.section.setText(generateSectionTitle(video.getLastModified()));
                sectionViewHolder.section.setTypeface(Utility.getFontCHIVOREGULAR(context));
                break;

            case VIEW_ITEM:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // setting data to the views here
                itemViewHolder.tv_fileName.setText(video.getFileName());
                // The date column shows the same relative label that generateSectionTitle builds,
                // such as Today or Yesterday.
                itemViewHolder.textViewCreationDate.setText(generateSectionTitle(video.getLastModified()) + "");

                //  setting fileinfo stats for the video files
                if (video.getFileName().endsWith(".mp4")) {
                    // The thumbnail request is the video scheme plus the file path, which the
                    // registered VideoRequestHandler resolves; videos show their duration, other
                    // files their size.
                    picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + video.getFile().getPath()).into(itemViewHolder.iv_thumbnail);
                    itemViewHolder.tv_fileCreationDate.setText("Dur : " + video.getTime());
                    itemViewHolder.imageVideoView.setBackground(context.getResources().getDrawable(R.drawable.play_btn));
                    itemViewHolder.imageViewFileSizeTime.setBackground(context.getResources().getDrawable(R.drawable.time));
                } else {
                    itemViewHolder.tv_fileCreationDate.setText("Size : " + video.getFileSize());
                    itemViewHolder.imageVideoView.setBackground(context.getResources().getDrawable(R.drawable.image_default));
                    // Images load straight from the file without the memory cache, fitted and
                    // center-cropped to the thumbnail view.
                    Picasso.with(context).load(new File(video.getFile().getPath())).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(itemViewHolder.iv_thumbnail);

                }
                // INVISIBLE rather than GONE keeps the row layout the same while selecting.
                if (isMultiSelect) {
                    itemViewHolder.overflow.setVisibility(View.INVISIBLE);
                } else {
                    itemViewHolder.overflow.setVisibility(View.VISIBLE);
                }
                // The tint is reset to transparent for unselected entries because holders are
                // recycled between rows and would otherwise keep an old tint.
                if (video.isSelected()) {
                    itemViewHolder.selectableFrame.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.multiSelectColor)));
                } else {
                    itemViewHolder.selectableFrame.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                }
                // Share and delete read the holder's adapter position at click time and convert it
                // with toIndex, while rename and edit use the entry captured when the row was
                // bound.
                itemViewHolder.overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(context, v);
                        //inflating menu from xml resource
                        popup.inflate(R.menu.popupmenu);
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.share:
                                        shareVideo(toIndex(itemViewHolder.getAdapterPosition()));
                                        break;
                                    case R.id.delete:
                                        confirmDelete(toIndex(holder.getAdapterPosition()));
                                        break;
                                    case R.id.rename:
                                        renameFile(video.getFile(), position);
                                        break;
                                    case R.id.edit:

                                        // Videos open the video editor with a file URI and then
                                        // show a full-screen ad; images open the image editor with
                                        // both the URI and the file's absolute path.
                                        if (video.getFile().toString().endsWith(".mp4")) {
                                            Intent in_edit_video = new Intent(context, EditVideoActivity.class);
                                            in_edit_video.putExtra("edit_video", Uri.fromFile(video.getFile()).toString());
                                            context.startActivity(in_edit_video);
                                            new AHandler().showFullAds((Activity) context, false);
                                        } else {
                                            Intent in_edit_image = new Intent(context, EditImageActivity.class);
                                            in_edit_image.putExtra("edit_image_uri_for_croping", Uri.fromFile(video.getFile()).toString());
                                            in_edit_image.putExtra("edit_image_uri_for_croping_return_savepath", video.getFile().getAbsolutePath());
                                            Log.d("SCREENRECORDRING_LOG","Uri: "+ Uri.fromFile(video.getFile()));
                                            context.startActivity(in_edit_image);
                                        }

                                        break;
                                }
                                return true;
                            }
                        });
                    }
                });
                // The play button and the whole card both go through onPlayView, which toggles
                // selection or opens the entry depending on isMultiSelect.
                itemViewHolder.imageVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPlayView(video);
                    }
                });
                // to play you will click to any part of the holder,
                itemViewHolder.videoCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onPlayView(video);
                    }
                });
                itemViewHolder.videoCard.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // setMultiSelect must run first: it resets count to 0 and creates
                        // mActionMode, so the pressed entry becomes the first selected one and the
                        // title shows 1. During selection a long press only consumes the event.
                        if (!isMultiSelect) {
                            setMultiSelect(true);
                            video.setSelected(true);
                            count++;
                            mActionMode.setTitle("" + count);
                            notifyDataSetChanged();

                        }
                        return true;
                    }
                });
                break;
        }
    }


    /**
     * Entering resets the select-all toggle and count, then starts the action mode on the activity
     * with mActionModeCallback; leaving finishes it, and onDestroyActionMode then clears every
     * selection.
     */
    private void setMultiSelect(boolean multiSelect) {
        if (multiSelect) {
            isMultiSelect = true;
            isselectAll = false;
            count = 0;
            mActionMode = ((AppCompatActivity) context).startSupportActionMode(mActionModeCallback);
        } else {
            isMultiSelect = false;
            mActionMode.finish();
        }
    }

    /**
     * Drives the contextual bar shown during multi-select; delete and share act only on entries
     * that are selected and have a file.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.video_list_action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed; select_all swaps its icon
            // directly on the clicked item instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.delete:
                    // The selected entries are gathered before the action mode finishes, because
                    // onDestroyActionMode clears every selected flag; the confirm dialog then
                    // works on this list of objects.
                    ArrayList<Video> deleteVideos = new ArrayList<>();

                    for (Video video : videos) {
                        if (video.getFile() != null && video.isSelected())
                            deleteVideos.add(video);
                    }

                    if (!deleteVideos.isEmpty()) {
                        confirmDelete(context, deleteVideos);
                    }

                    // The bar closes right away while the confirm dialog is still open, so it ends
                    // whichever dialog button is pressed.
                    mActionMode.finish();
                    break;

                case R.id.select_all:
                    Log.d("VideoRecyclerAdapter", "Test onActionItemClicked.." + isselectAll);
                    // Unselecting counts down from the list size once per entry with a file, so
                    // five entries that all have files leave count at 0; the action mode stays
                    // open.
                    if (isselectAll) {
                        isselectAll = false;
                        item.setIcon(ContextCompat.getDrawable(context, R.drawable.check_box_empty));
                        int newCount = videos.size();
                        Log.d("VideoRecyclerAdapter", "select_all000.." + count + "  " + videos.size());
                        for (Video video : videos) {
                            if (video.getFile() != null) {
                                newCount = newCount - 1;
                            }
                            video.setSelected(false);
                        }
                        count = newCount;
                        mActionMode.setTitle(count + "");
                        notifyDataSetChanged();


                    } else if (!isselectAll) {
                        isselectAll = true;
                        item.setIcon(ContextCompat.getDrawable(context, R.drawable.check_box_filled));
                        // Every entry is marked selected, but only entries with a file are
                        // counted: five entries, one without a file, give a title of 4.
                        int newCount = 0;
                        for (Video video : videos) {
                            if (video.getFile() != null) {
                                newCount = newCount + 1;
                            }
                            video.setSelected(true);
                        }
                        count = newCount;
                        Log.d("VideoRecyclerAdapter", "select_all11.." + count);
                        mActionMode.setTitle(count + "");
                        notifyDataSetChanged();

                    }

                    break;
                case R.id.share:

                    // indexOf over the same list gives each selected entry's list index, which
                    // shareVideos resolves back to files.
                    ArrayList<Integer> selectedVideos = new ArrayList<>();

                    for (Video video : videos) {
                        if (video.getFile() != null && video.isSelected()) {
                            selectedVideos.add(videos.indexOf(video));
                        }
                    }
                    if (!selectedVideos.isEmpty()) {
                        shareVideos(selectedVideos);
                    }
                    mActionMode.finish();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every finish, whether from the bar, setMultiSelect or closeMultiselect;
            // clearing all flags lets the next bind drop the tint and show the overflow buttons
            // again.
            for (Video video : videos) {
                video.setSelected(false);
            }
            isMultiSelect = false;
            notifyDataSetChanged();
        }
    };


    /**
     * Shares one entry through a FileProvider URI under the authority package name plus
     * ".provider", granting the receiving app read access; the MIME type and chooser title follow
     * the .mp4 extension.
     */
    private void shareVideo(int index) {
        Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videos.get(index).getFile());

        String chooserTitle;
        if (videos.get(index).getFile().getName().endsWith(".mp4")) {

            chooserTitle = context.getString(R.string.share_intent_notification_title);
        } else {
            chooserTitle = context.getString(R.string.share_intent_title_image);

        }

        Intent shareIntent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType(videos.get(index).getFile().getName().endsWith(".mp4") ? "video/*" : "image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, videoUri);
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * The MIME type comes from the first index only, so a mix of videos and images is sent as
     * whichever kind comes first; indices must not be empty, which the caller checks.
     */
    private void shareVideos(ArrayList<Integer> indices) {
        ArrayList<Uri> videoUris = new ArrayList<>();
        for (int index : indices) {
            videoUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videos.get(index).getFile()));
        }

        Intent shareIntent = new Intent()
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType(videos.get(indices.get(0)).getFile().getName().endsWith(".mp4") ? "video/*" : "image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_intent_notification_title)));
    }

    private void renameFile(final File oldFile, final int index) {
        String oldname = oldFile.getName();
        String dialogtitle = null;
        // Only .mp4, .jpg and .png lose their extension in the name shown in the dialog; any other
        // name is shown whole and the dialog title stays null.
        if (oldname.endsWith(".mp4")) {
            oldname = oldname.substring(0, oldname.lastIndexOf("."));
            dialogtitle = context.getResources().getString(R.string.renameFile) + " video";
        } else if (oldname.endsWith(".jpg") || oldname.endsWith(".png")) {
            oldname = oldname.substring(0, oldname.lastIndexOf("."));
            dialogtitle = context.getResources().getString(R.string.renameFile) + " image";
        }
        final String finalOldname = oldname;
        final CustomDialogRenameFile renameDialog = new CustomDialogRenameFile(context, finalOldname, dialogtitle);
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // the dialog stores the entered name in the preferences; it serves this dismiss only
                String newFileName = appPreference.getString("rename_saved_file", "");
                appPreference.setString("rename_saved_file", "");
                Log.d("CustomDialogRenameFile", "Test onCreateRename.." + finalOldname + "  " + newFileName + "  ");
                // An empty name, or one equal to the old name without its extension, leaves the
                // file untouched and shows no toast.
                if (!finalOldname.equals(newFileName) && newFileName.length() > 0) {
                    // The renamed file goes into the configured save location, falling back to
                    // screenRecording on external storage, not necessarily the folder the old file
                    // was in; the folder is created when storage is mounted and it is missing.
                    final String filepath = preferences.getString(context.getString(R.string.savelocation_key), Environment
                            .getExternalStorageDirectory() + File.separator + "screenRecording");
                    File savePath = new File(filepath);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !savePath.isDirectory()) {
                        savePath.mkdirs();
                    }
                    boolean renamed;
                    if (oldFile.toString().endsWith(".mp4")) {
                        // Renaming clip.mp4 to demo gives demo.mp4 inside the save location.
                        String newpath = filepath + File.separator + newFileName + ".mp4";
                        renamed = renameVideoFile(newpath, oldFile);


                    } else {
                        // A .jpg keeps ".jpg"; every other non-.mp4 file gets ".png" as its new
                        // extension.
                        String newpath = filepath + File.separator + newFileName + (oldFile.toString().endsWith(".jpg") ? ".jpg" : ".png");
                        renamed = renameVideoFile(newpath, oldFile);
                    }

                    Toast.makeText(context, renamed ? "Renamed Successfully" : "Rename failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        renameDialog.show();

    }

    /**
     * False when a file of the new name already exists or the rename fails; both files then stay
     * as they were.
     */
    private boolean renameVideoFile(String newpath, File oldFile) {
        // The old path is recorded before renameTo, since afterwards oldFile names a file that no
        // longer exists.
        String oldfilepath = oldFile.getAbsolutePath();
        if (new File(newpath).exists() || !oldFile.renameTo(new File(newpath))) {
            return false;
        }
        // After a successful rename the old path is passed to Utility.deleteFileScanMedia, a
        // broadcast is sent, and the new path is scanned with MediaScannerConnection so media apps
        // can pick it up.
        File file = new File(oldfilepath);
        file.delete();
        Utility.deleteFileScanMedia(context, file);
        final ArrayList<String> outputPaths = new ArrayList<>();
        outputPaths.add(newpath);
        String[] outputPathsArray = outputPaths.toArray(new String[outputPaths.size()]);
        Utility.onSendBroadcast(context);
        MediaScannerConnection.scanFile(context, outputPathsArray, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return true;
    }

    /**
     * index is a list index, fixed when the confirm dialog opened, not an adapter position.
     */
    private void deleteVideo(int index) {
        Log.d("Videos List", "delete position clicked: " + index);
        File item = new File(videos.get(index).getFile().getPath());
        // The list and the view change only when the file was actually deleted. The whole list is
        // rebound, so the positions the listeners captured match again.
        if (item.delete()) {
            Utility.deleteFileScanMedia(context, item);
            Toast.makeText(context, "File deleted successfully", Toast.LENGTH_SHORT).show();
            videos.remove(index);
            // Rows after the removed one shift, and an ad row may move or go with it, so every
            // row is rebound.
            notifyDataSetChanged();
            Utility.onSendBroadcast(context);
        }
    }

    /**
     * Entries are found by indexOf, so the order of deleteVideos does not matter; an entry whose
     * file fails to delete stays in the list.
     */
    private void deleteVideos(Context context, ArrayList<Video> deleteVideos) {

        for (Video deleteVideo : deleteVideos) {
            if (deleteVideo.getFile() != null && deleteVideo.getFile().delete()) {
                videos.remove(videos.indexOf(deleteVideo));
                // The Video still holds its File object after deletion, so its path can be handed
                // to the media cleanup.
                Utility.deleteFileScanMedia(context, deleteVideo.getFile());
            }
        }
        // Ad rows move as entries go, so the whole list is rebound once.
        notifyDataSetChanged();
        Utility.onSendBroadcast(context);
    }

    /**
     * The texts come from plural resources with quantity 1, picked by whether the entry is a video
     * or a screenshot; the dialog cannot be cancelled without choosing a button.
     */
    private void confirmDelete(final int index) {
        final String message;
        final String title;
        if (videos.get(index).getFile().getName().endsWith(".mp4")) {
            message = context.getResources().getQuantityString(R.plurals.delete_alert_message, 1);
            title = context.getResources().getQuantityString(R.plurals.delete_alert_title, 1);
        } else {
            message = context.getResources().getQuantityString(R.plurals.delete_alert_message_screenshot, 1);
            title = context.getResources().getQuantityString(R.plurals.delete_alert_title_screenshot, 1);

        }
        Log.d("VideoRecyclerAdapter", "Test confirmDelete..." + title + "  " + message);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteVideo(index);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg1, int arg2) {
                    }
                }).show();
    }

    /**
     * The kind of text follows the first entry only and the quantity stays 1; deleteVideos must
     * not be empty, which the caller checks.
     */
    private void confirmDelete(final Context context, ArrayList<Video> deleteVideos) {
        int count = deleteVideos.size();
        final String message;
        final String title;
        if (deleteVideos.get(0).getFile().getName().endsWith(".mp4")) {
            message = context.getResources().getQuantityString(R.plurals.delete_alert_message, 1);
            title = context.getResources().getQuantityString(R.plurals.delete_alert_title, 1);
        } else {
            message = context.getResources().getQuantityString(R.plurals.delete_alert_message_screenshot, 1);
            title = context.getResources().getQuantityString(R.plurals.delete_alert_title_screenshot, 1);

        }
        Log.d("VideoRecyclerAdapter", "Test confirmDelete..." + title + "  " + message);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteVideos(context, deleteVideos);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg1, int arg2) {
                    }
                }).show();
    }

    /**
     * Entries from the current calendar year get Today, Yesterday or the weekday with day and
     * month; other years add the year. The year check comes first, so a file from the last day of
     * one year viewed on the first day of the next shows the long form rather than Yesterday.
     */
    private String generateSectionTitle(Date date) {
        Calendar todayCalendar = toCalendar(new Date().getTime());

        Calendar createdDateCalendar = toCalendar(date.getTime());
        long today = todayCalendar.getTimeInMillis();

        long diff = createdDateCalendar.getTimeInMillis() - today;

        // Both calendars are cut to midnight, so a file from 23:00 yesterday gives diff -86400000
        // and days 1 ("Yesterday"). Rounding keeps a 23- or 25-hour day across a clock change at
        // 1. The absolute value also turns tomorrow into 1.
        int days = (int) Math.abs(Math.round(diff / (24 * 60 * 60 * 1000.0)));
        int yeardiff = todayCalendar.get(Calendar.YEAR) - createdDateCalendar.get(Calendar.YEAR);

        Log.d("ScreenRecorder", "yeardiff: " + yeardiff);


        if (yeardiff == 0) {
            switch (days) {
                case 1:
                    return "Yesterday";
                case 0:
                    return "Today";
                default:
                    return new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).format(date);

            }
        } else {

            return new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault()).format(date);
        }
    }

    /**
     * Uses the default time zone and cuts the time to local midnight, so any two moments on the
     * same local day give the same millis.
     */
    private Calendar toCalendar(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * One ad row follows the first five entries and every four after that, and only where an entry
     * follows it: 6 entries give 7 rows, 10 give 12.
     */
    @Override
    public int getItemCount() {
        // Integer division truncates toward zero, so 0 or 1 entries give no ad row: with 1 entry,
        // 1 + (-1)/4 is 1.
        return videos.size() + (videos.size() - 2) / 4;
    }

    /**
     * The list index of the entry at an adapter position, leaving out the ad rows before it:
     * position 6 is entry 5, position 11 is entry 9.
     */
    private int toIndex(int position) {
        // Each block of five positions after the first holds one ad row, so position 5, an ad,
        // maps to entry 4, the entry before it.
        return position - position / 5;
    }

    // initiating the holders for section and the files
    private final class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView section;

        SectionViewHolder(View view) {
            super(view);
            section = (TextView) view.findViewById(R.id.sectionID);

        }
    }


    /**
     * Each view is looked up once per holder and the regular font is set here, so binding only
     * changes text, images, tint and listeners.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_fileName;
        private ImageView iv_thumbnail;
        private TextView tv_fileCreationDate;
        private ImageButton overflow;
        private CardView selectableFrame;
        private RelativeLayout videoCard;
        private TextView textViewCreationDate;
        private ImageButton imageVideoView;
        private ImageView imageViewFileSizeTime;

        ItemViewHolder(View view) {
            super(view);


            tv_fileName = (TextView) view.findViewById(R.id.fileName);
            tv_fileName.setTypeface(Utility.getFontCHIVOREGULAR(context));
            iv_thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            iv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoCard = (RelativeLayout) view.findViewById(R.id.videoCard);
            overflow = (ImageButton) view.findViewById(R.id.ic_overflow);
            selectableFrame = (CardView) view.findViewById(R.id.selectableFrame);
            textViewCreationDate = (TextView) view.findViewById(R.id.fileCreationDate);
            // Bound to the filesize view; onBindViewHolder fills it with the duration for videos
            // and the size for images.
            tv_fileCreationDate = (TextView) view.findViewById(R.id.filesize);
            tv_fileCreationDate.setTypeface(Utility.getFontCHIVOREGULAR(context));

            imageVideoView = (ImageButton) view.findViewById(R.id.playView);

            imageViewFileSizeTime = (ImageView) view.findViewById(R.id.fileSizeTime);
        }
    }

    private void onPlayView(Video video) {
        // In selection mode a tap flips the entry's selected flag and moves count by one;
        // deselecting the last entry ends the mode through setMultiSelect.
        if (isMultiSelect) {

            if (video.isSelected())
                count = count - 1;
            else
                count = count + 1;
            video.setSelected(!video.isSelected());
            notifyDataSetChanged();
            mActionMode.setTitle("" + count);
            Log.d("VideoRecyclerAdapter", "Test onPlayView.." + count);

            if (count == 0) {
                setMultiSelect(false);
            }
        } else {

            // Videos open VideoActivity with the path and modification time, and the whole list is
            // saved under video_player_key_pref for the player.
            File file = video.getFile();

            FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            if (video.getFileName().endsWith(".mp4")) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("video", file.getPath());
                AppPreference.saveList(context, "video_player_key_pref", videos);
                intent.putExtra("timedate", String.valueOf(file.getAbsoluteFile().lastModified()));
                context.startActivity(intent);
            } else {
                // Images open DisplayImageActivity, with a list holding only this entry saved
                // under the same key.
                ArrayList<Video> videoArrayList = new ArrayList<>();
                videoArrayList.add(video);
                AppPreference.saveList(context, "video_player_key_pref", videoArrayList);

                context.startActivity(new Intent(context, DisplayImageActivity.class)
                        .putExtra("edit_image_uri_for_croping", Uri.fromFile(video.getFile()).toString()));
            }
            // A full-screen ad is shown after either kind of entry opens.
            new AHandler().showFullAds((Activity) context, false);
        }
    }

    /**
     * Public entry point for closing selection from outside the adapter; it does nothing before
     * any selection has started, and finishing the mode lets onDestroyActionMode clear the flags
     * and rebind.
     */
    public void closeMultiselect() {
        if (mActionMode != null) {
            isMultiSelect = false;
            mActionMode.finish();
        }
    }
}
