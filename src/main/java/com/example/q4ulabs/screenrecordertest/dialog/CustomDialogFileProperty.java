/*
 * Shows a title-less dialog listing one video's file name, size, creation date and absolute path,
 * each after a fixed label, with an OK view that only dismisses it. The constructor just stores
 * the context, title text and Video; every view lookup and text assignment happens later in
 * onCreate, when the dialog is first shown.
 */
package com.example.q4ulabs.screenrecordertest.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

public class CustomDialogFileProperty extends Dialog {

    public Context c;
     private TextView textView_name,textView_size,textView_date,textView_path;
     private TextView textView_title,textView_ok;
    private String name;
    private Video video;

    private AppPreference appPreference;
    private SharedPreferences sharedPreferences;

    public CustomDialogFileProperty(Context context, String name, Video video) {
        super(context);
        c=context;
        this.name=name;
        this.video = video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_file_description);

        textView_name = (TextView) findViewById(R.id.file_name);
        textView_size = (TextView) findViewById(R.id.file_size);
        textView_date = (TextView) findViewById(R.id.file_date);
        textView_path = (TextView) findViewById(R.id.file_path);

        // The id comes from another library's R class, so the inflated layout must contain a view
        // with that id or findViewById returns null and the next setText throws.
        textView_title = (TextView) findViewById(com.facebook.R.id.title); // title from fbsdk jar
        textView_title.setText(""+name);
        // video and its File must be non-null by the time the dialog is shown, while a null title
        // passed to the constructor just appears as the text null through the string concatenation
        // above.
        textView_name.setText("Name :"+ video.getFile().getName());
        textView_size.setText("Size :"+ video.getFileSize());
        textView_date.setText("Time :"+ video.getCreationdate());
        textView_path.setText("Path :" + video.getFile().getAbsolutePath());
        textView_ok = (TextView)findViewById(R.id.ok);
        textView_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



    }
}
