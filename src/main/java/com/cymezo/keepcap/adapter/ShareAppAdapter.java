/*
 * Lists the activities that can receive a shared image, queried once when the adapter is built,
 * and shows each in the platform's activity_list_item row. getPackageAt returns the package name
 * of the app at a row, for a share intent aimed at that app.
 */
package com.cymezo.keepcap.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The apps that take an image sent with ACTION_SEND (image/*), each with its icon and label.
 */
public class ShareAppAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private List<ResolveInfo> apps;

    public ShareAppAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Flags 0 means no extra filtering; the list is fixed for the adapter's life, so apps
        // installed later appear only in a new adapter.
        apps = packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getPackageAt(int position) {
        return apps.get(position).activityInfo.packageName;
    }

    @Override
    public int getCount() { return apps.size(); }

    @Override
    public Object getItem(int position) { return apps.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every row comes from the same layout, so a reused view still has the
        // icon and text1 children.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.activity_list_item, parent, false);
        ResolveInfo app = apps.get(position);
        ((ImageView)row.findViewById(android.R.id.icon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView)row.findViewById(android.R.id.text1)).setText(app.loadLabel(packageManager));
        return row;
    }
}
