// Stand-in for the k4l video trimmer library's K4LVideoTrimmer, written for this app: a preview,
// a start bar and an end bar (milliseconds), Cancel and Save. Save cuts the span into a new .mp4
// with MediaExtractor and MediaMuxer on a worker thread and reports to the OnTrimVideoListener.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {

    private final VideoView videoView;
    private final TextView timeText;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private OnTrimVideoListener listener;
    private Uri videoUri;
    private String destinationPath;
    private int maxDurationMs = Integer.MAX_VALUE;
    private int rotation;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) videoView.pause();
                else videoView.start();
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        timeText = new TextView(context);
        addView(timeText);
        startBar = addBar(context);
        endBar = addBar(context);

        LinearLayout buttons = new LinearLayout(context);
        addView(buttons);
        addButton(buttons, "Cancel", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelAction();
            }
        });
        addButton(buttons, "Save", new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        int duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        rotation = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(duration);
    }

    /** The longest span the user may keep, in seconds. */
    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
        onBarMoved(startBar);
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    private SeekBar addBar(Context context) {
        SeekBar bar = new SeekBar(context);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onBarMoved(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar);
        return bar;
    }

    private void addButton(LinearLayout row, String text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Keeps start <= end and end - start <= max by moving the bar that was not touched. */
    private void onBarMoved(SeekBar moved) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (moved == startBar) {
            if (end < start) endBar.setProgress(start);
            else if (end - start > maxDurationMs) endBar.setProgress(start + maxDurationMs);
            videoView.seekTo(start);
        } else {
            if (start > end) startBar.setProgress(end);
            else if (end - start > maxDurationMs) startBar.setProgress(end - maxDurationMs);
        }
        timeText.setText("Start " + time(startBar.getProgress()) + "   End " + time(endBar.getProgress()));
    }

    private void save() {
        listener.onTrimStarted();
        final long startUs = startBar.getProgress() * 1000L;
        final long endUs = endBar.getProgress() * 1000L;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // With no destination path set, the parent is null and the bare file name becomes a
        // relative path, unlike the library, which falls back to the external storage folder.
        final File out = new File(destinationPath, "trim_" + stamp + ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cut(startUs, endUs, out);
                } catch (Exception e) {
                    out.delete();
                    listener.onError(String.valueOf(e.getMessage()));
                    return;
                }
                listener.getResult(Uri.parse(out.getPath()));
            }
        }).start();
    }

    /** Copies every track's samples from the key frame at or before startUs up to endUs. */
    private void cut(long startUs, long endUs, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), videoUri, null);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            long firstUs = startUs;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                tracks[i] = muxer.addTrack(format);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    extractor.selectTrack(i);
                    extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    if (extractor.getSampleTime() >= 0) firstUs = extractor.getSampleTime();
                    extractor.unselectTrack(i);
                }
            }
            muxer.setOrientationHint(rotation);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(4 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < count; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(firstUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    long time = extractor.getSampleTime();
                    if (size < 0 || time > endUs) break;
                    if (time >= firstUs) {
                        boolean key = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                        info.set(0, size, time - firstUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(tracks[i], buffer, info);
                    }
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
        } finally {
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
