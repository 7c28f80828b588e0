/*
 * Shows a list of titled, optionally iconed entries in an AlertDialog and reports the tapped row's
 * index to a listener. Callers fill items through a constructor or addItem, may set a title, style
 * and selected index, and then call showContextMenu. The inner adapter reads this instance's
 * items, style and selected fields each time a row is drawn, so changes made before showing take
 * effect. onClick is registered as the dialog's item listener; it forwards the position and
 * dismisses the dialog.
 */
package com.dorvira.android.ytn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomContextMenu implements DialogInterface.OnClickListener {
    
    /**
     * Default style: rows show only their icon and text, and the check mark is hidden.
     */
    public static final int MenuStyle_Normal= 0;
    /**
     * Check style: the row whose position equals selected shows a check mark, e.g. selected 2
     * marks the third row.
     */
    public static final int MenuStyle_Check= 1;
    
    private ArrayList<CustomMenuItem> items= null;
    private CustomContextMenuClickListener listener= null;
    private Context context= null;
    private String title= null;
    /**
     * Created once per menu; it reads items, style and selected straight from this instance, so
     * nothing is copied into it.
     */
    private CustomContextMenuAdapter adapter= new CustomContextMenuAdapter();
    private AlertDialog dialog= null;
    private int style= MenuStyle_Normal;
    /**
     * Zero-based row index marked in check style, defaulting to the first row; it is not
     * range-checked, so a value outside the list marks no row.
     */
    private int selected= 0;
    
    public CustomContextMenu(Context context, ArrayList<CustomMenuItem> items, CustomContextMenuClickListener listener) {
        super();
        this.context= context;
        this.items= items;
        this.listener= listener;
        init();
    }
    
    public CustomContextMenu(Context context, String title, ArrayList<CustomMenuItem> items, CustomContextMenuClickListener listener) {
        super();
        this.context= context;
        this.title= title;
        this.items= items;
        this.listener= listener;
        init();
    }
    
    public CustomContextMenu(Context context, CustomContextMenuClickListener listener) {
        super();
        this.context= context;
        this.listener= listener;
        init();
    }
    
    public CustomContextMenu(Context context) {
        super();
        this.context= context;
        init();
    }
    
    /**
     * Gives menus built without a list an empty one so addItem works; a list passed to a
     * constructor is kept by reference, not copied.
     */
    private void init() {
        if(items == null) {
            items= new ArrayList<CustomMenuItem>();
        }
    }
    
    public ArrayList<CustomMenuItem> getItems() {
        return items;
    }
    
    /**
     * Stores the reference as given; a null list makes the adapter report zero rows.
     */
    public void setItems(ArrayList<CustomMenuItem> items) {
        this.items= items;
    }
    
    public CustomContextMenuClickListener getListener() {
        return listener;
    }
    
    public void setListener(CustomContextMenuClickListener listener) {
        this.listener= listener;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title= title;
    }
    
    public void addItem(CustomMenuItem item) {
        items.add(item);
    }
    
    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
    
    public void setSelected(int selected) {
        this.selected= selected;
    }
    
    /**
     * Builds a new dialog on every call, so items added after an earlier show appear next time;
     * the title is set only when one was given.
     */
    public void showContextMenu() {
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        if(title != null){
            builder.setTitle(title);
        }
        
        builder.setAdapter(adapter, this);
        
        builder.setInverseBackgroundForced(true);
        dialog= builder.show();
    }
    
    public static class CustomMenuItem {
        public String title= null;
        /**
         * Drawable resource id; 0 means no icon and hides the icon view.
         */
        public int iconId= 0;
        public CustomMenuItem() {
            this.title= null;
            this.iconId= 0;
        }
        public CustomMenuItem(String title, int iconId) {
            this.title= title;
            this.iconId= iconId;
        }
    }
    
    public interface CustomContextMenuClickListener {
        public void onItemSelected(int idx);
    }
    
    /**
     * Non-static so it can read the enclosing menu's context, items, style and selected.
     */
    private class CustomContextMenuAdapter extends BaseAdapter {
        
        public CustomContextMenuAdapter() {
            super();
        }

        @Override
        public int getCount() {
            if(items == null) {
                return 0;
            } else {
                return items.size();
            }
        }
        
        @Override
        public long getItemId(int position) {
            // The row id is simply the position, which is also the index onClick later receives as
            // which.
            return position;
        }

        @Override
        public Object getItem(int position) {
            if(items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            // Reuses a recycled row when the list offers one and inflates the item layout only
            // otherwise; every view is then set on each call, so icon, text or check state from a
            // previous row never carries over.
            View view= convertView;
            if(view == null) {
                LayoutInflater inflater= LayoutInflater.from(context);
                view= inflater.inflate(R.layout.custom_context_menu_item, null);
            }
            ImageView iv= (ImageView)view.findViewById(R.id.custom_context_menu_item_icon);
            TextView tv= (TextView)view.findViewById(R.id.custom_context_menu_item_text);
            ImageView check= (ImageView)view.findViewById(R.id.custom_context_menu_item_check);
            
            CustomMenuItem item= items.get(position);
            iv.setImageResource(item.iconId);
            // An iconId of 0 collapses the icon view so the text takes its place.
            iv.setVisibility(item.iconId == 0 ? View.GONE:View.VISIBLE);
            tv.setText(item.title);
            
            if(style == MenuStyle_Check && position==selected) {
                check.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space, so text stays aligned
                // between checked and unchecked rows.
                check.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The listener is optional; without one a tap only closes the dialog.
        if(listener != null) {
            listener.onItemSelected(which);
        }
        d.dismiss();
    }
}
