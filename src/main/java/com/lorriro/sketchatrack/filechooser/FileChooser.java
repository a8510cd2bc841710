/*
 * Lets the user browse storage one folder at a time. onCreate reads the extension filter and wires
 * the list click. fill then rebuilds the whole list for a folder, and it runs again each time a
 * folder row or ".." is tapped. Rows are FileOption values drawn by FileArrayAdapter, and each
 * fill sets a new adapter rather than updating the old one. Tapping any row that is not a folder
 * ends the activity with that file as its result.
 */
package com.lorriro.sketchatrack.filechooser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.databinding.FileViewBinding;
import com.lorriro.sketchatrack.databinding.FilechooserBinding;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * In-app picker that GPXManager.startImport falls back to when no app opens documents. It starts
 * at the external storage folder and lists the folders (with ".." for the parent) and the files
 * whose names end with one of the "filterFileExtension" extras, all files without that extra.
 * Picking a file returns RESULT_OK with the file's Uri as the result's data; back cancels.
 */
public class FileChooser extends AppCompatActivity {

    private FilechooserBinding binding;
    private ArrayList<String> filterFileExtension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FilechooserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Null when the caller sent no filter, and matchesFilter then lets every file through.
        filterFileExtension = getIntent().getStringArrayListExtra("filterFileExtension");

        binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileOption option = (FileOption) parent.getItemAtPosition(position);
                // The ".." row holds the parent File, so it also takes this branch and moves up
                // one level.
                if (option.file.isDirectory()) {
                    fill(option.file);
                } else {
                    Utils.log(Utils.LOG_TAG, "FileChooser, picked " + option.file.getAbsolutePath());
                    Intent result = new Intent();
                    result.setData(Uri.fromFile(option.file));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        fill(Environment.getExternalStorageDirectory());
    }

    //region list

    private void fill(File dir) {
        setTitle(dir.getAbsolutePath());
        List<FileOption> folders = new ArrayList<>();
        List<FileOption> files = new ArrayList<>();
        // listFiles returns null when dir can't be read, so the list then shows at most "..".
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Hidden entries are left out of both lists.
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    // This count includes hidden entries, which the list itself skips.
                    File[] content = child.listFiles();
                    int count = content != null ? content.length : 0;
                    // Only exactly one entry uses the singular string, so 0 gives "0 " plus the
                    // items string and 1 gives "1 " plus the item string.
                    String items = Utils.getStringFromResource(count == 1 ? R.string.item : R.string.items, this);
                    folders.add(new FileOption(child.getName(), count + " " + items, child));
                } else if (matchesFilter(child.getName())) {
                    files.add(new FileOption(child.getName(), Formatter.formatShortFileSize(this, child.length()), child));
                }
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        // Folders come before files, each group sorted alphabetically without regard to case.
        folders.addAll(files);
        if (dir.getParentFile() != null) {
            // ".." is added after sorting, at index 0, so it stays at the top. It is skipped when
            // dir has no parent, as at the file system root.
            folders.add(0, new FileOption("..", "", dir.getParentFile()));
        }
        binding.list.setAdapter(new FileArrayAdapter(this, folders));
    }

    private boolean matchesFilter(String fileName) {
        if (filterFileExtension == null) {
            return true;
        }
        // Both sides are lower-cased, so "TRACK.GPX" matches ".gpx". Locale.ROOT keeps the result
        // from changing with the device language's case rules.
        String lowerCaseName = fileName.toLowerCase(Locale.ROOT);
        for (String extension : filterFileExtension) {
            if (lowerCaseName.endsWith(extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region adapter

    private static class FileOption implements Comparable<FileOption> {
        final String name;
        final String data;
        final File file;

        FileOption(String name, String data, File file) {
            this.name = name;
            this.data = data;
            this.file = file;
        }

        @Override
        public int compareTo(FileOption o) {
            return name.compareToIgnoreCase(o.name);
        }
    }

    private static class FileArrayAdapter extends ArrayAdapter<FileOption> {

        FileArrayAdapter(Context context, List<FileOption> options) {
            // The resource id is 0 because getView inflates or binds its own row layout and never
            // uses the default one.
            super(context, 0, options);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is bound again instead of being inflated anew.
            FileViewBinding itemBinding = convertView != null
                    ? FileViewBinding.bind(convertView)
                    : FileViewBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            FileOption option = getItem(position);
            itemBinding.TextView01.setText(option.name);
            itemBinding.TextView02.setText(option.data);
            // Folders, including "..", get the load icon and files get the import icon.
            itemBinding.img1.setImageResource(option.file.isDirectory() ? R.drawable.ic_action_load : R.drawable.ic_action_import);
            return itemBinding.getRoot();
        }
    }

    //endregion
}
