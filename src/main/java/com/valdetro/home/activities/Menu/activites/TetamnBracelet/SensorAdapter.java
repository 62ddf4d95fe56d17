/*
 * Feeds a list view with one row per Sensor, showing its name, its Bluetooth connection state and,
 * when connected, a battery icon. Rows are recycled: getView inflates the layout only when no old
 * row is passed in, then rebinds every view from the sensor at that position. Each row's overflow
 * icon opens a popup menu whose find entry depends on the sensor's state. Choosing remove asks for
 * confirmation, hands the position to the hosting activity, then opens the main menu screen.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.MenuList;

import java.util.ArrayList;

public class SensorAdapter extends BaseAdapter {

    private static final String TAG = "["+SensorAdapter.class.getSimpleName()+"]";

    /**
     * Index 0 is shown for a disconnected sensor and index 1 for a connected one.
     */
    private static final int[] mIconConnectStatus = {
            R.drawable.ic_bluetoothdisconnected,
            R.drawable.ic_bluetoothicon
    };


    /**
     * Eleven entries, so each battery level from 0 to 100, divided by 10, has an icon; index 10 is
     * reached only at exactly 100.
     */
    private static final int[] mIconBatteryLevel = {
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon,
            R.drawable.addcontacticon
    };

    HeyTongApp mApp;
    Context mContext;
    /**
     * The list is kept by reference, so edits made elsewhere to the same list show up once
     * updateList is called.
     */
    private ArrayList<Sensor> mListData;

    public SensorAdapter(HeyTongApp app, Context context, ArrayList<Sensor> sensorList) {

        this.mApp = app;
        this.mContext = context;
        this.mListData = sensorList;
    }

    /**
     * Swaps in a new list and redraws every row at once.
     */
    public void setDataSet(ArrayList<Sensor> sensorList) {
        this.mListData = sensorList;
        notifyDataSetChanged();
    }
    /**
     * Use this after the held list was edited in place, since the adapter keeps no copy to compare
     * against.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Sensor getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View listItem, ViewGroup parent) {
        final Context context = parent.getContext();
        // Reuses a recycled row when the list supplies one; inflating with attachToRoot false
        // leaves attaching the row to the list view itself.
        if( null == listItem ){
            listItem =
                    ((LayoutInflater)context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE
                    )).inflate(R.layout.sensor_list_item, parent, false);
        }

        TextView tvName = listItem.findViewById(R.id.wallet_name);

        ImageView ivBluetoothIcon = listItem.findViewById(R.id.connect_status);
        TextView tvConnectStatus = listItem.findViewById(R.id.bluetoothTextStatus);
        ImageView ivBetteryLevel = listItem.findViewById(R.id.battery_level);

        final Sensor sensor = getItem(position);
        tvName.setText(sensor.getSensorName());
        // Both branches set the icon, text and color explicitly because a recycled row may still
        // show a previous sensor's values.
        if(sensor.isConnected()) {
            ivBluetoothIcon.setImageResource(mIconConnectStatus[1]);
            tvConnectStatus.setText(context.getResources().getString(R.string.BracletConnected));
            tvConnectStatus.setTextColor(context.getResources().getColor(R.color.colorForm));

            // One icon per 10% of battery charge
            int batteryStatus = sensor.getBatteryLevel() / 10;
            // For example, a level of 57 gives 57 / 10 = 5, the sixth icon; the level must lie in
            // 0 to 100 for the index to stay inside the array.
            ivBetteryLevel.setImageResource(mIconBatteryLevel[batteryStatus]);
            ivBetteryLevel.setVisibility(View.VISIBLE);
        } else {
            ivBluetoothIcon.setImageResource(mIconConnectStatus[0]);
            tvConnectStatus.setText(context.getResources().getString(R.string.BracletDisConnected));
            tvConnectStatus.setTextColor(Color.RED);
            // INVISIBLE rather than GONE keeps the icon's space in the row, so the row's layout
            // does not shift between states.
            ivBetteryLevel.setVisibility(View.INVISIBLE);
        }


        TextView tvTimeInfo = listItem.findViewById(R.id.time_debug_info);

        ImageView ivPopUpMenu = listItem.findViewById(R.id.popup_menu);
        ivPopUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (v.getId() == R.id.popup_menu) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater()
                        .inflate(R.menu.popup_menu, popupMenu.getMenu());

                    // Only a connected sensor keeps the find entry, titled by whether a search is
                    // already running; for a disconnected sensor the entry is removed from the
                    // menu.
                    if(sensor.isConnected()) {
                        if(sensor.isFindingSensor()){
                            popupMenu.getMenu().findItem(R.id.popup_find).setTitle("Stop Finding");
                        } else {
                            popupMenu.getMenu().findItem(R.id.popup_find).setTitle("Find Sensor");
                        }
                    } else {
                        popupMenu.getMenu().removeItem(R.id.popup_find);
                    }

                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the remove entry is handled; any other choice falls through to
                        // return false.
                        if( item.getItemId() ==  R.id.popup_remove) {

                            AlertDialog dlgDel = new AlertDialog.Builder(context).create();
                            dlgDel.setTitle("remove_title");
                            dlgDel.setMessage("remove_message");
                            dlgDel.setButton(AlertDialog.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes first. Then the hosting activity, which
                                    // must be a WaitActivity because mContext is cast to it,
                                    // removes the sensor at the position captured when this row
                                    // was bound, before the main menu screen starts.
                                    dlgDel.dismiss();
                                    ((WaitActivity)mContext).removeSensor(position);

                                    Intent intent = new Intent(mContext, MenuList.class);
                                    mContext.startActivity(intent);
                                }
                            });
                            dlgDel.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dlgDel.dismiss();
                                }
                            });

                            dlgDel.show();

                        }


                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }
                });


            }
            }
            });

        // The bound row is returned whether it was newly inflated or recycled.
        return listItem;
    }

}
