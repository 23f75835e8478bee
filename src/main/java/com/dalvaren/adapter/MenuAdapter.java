/*
 * Binds a list of ItemMenu entries to rows showing a title and an icon, with one row marked as
 * selected. Rows are recycled through a MenuWrapper kept in each view's tag. Callers replace the
 * whole list with setFullMenu and move the selection by index or by URL match; the two
 * setSelectedBy methods ask the list to redraw.
 */
package com.dalvaren.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvaren.dao.ItemMenu;
import com.dalvaren.view.R;
import com.dalvaren.wrapper.MenuWrapper;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * The text color read from the first inflated row, so every row is reset to it.
     */
    private ColorStateList colorConnected;
    private LayoutInflater inflater;
    private MenuWrapper wrapper = null;
    private int selected = 0;
    List<ItemMenu> itemsMenu;

    public MenuAdapter(Context context, List<ItemMenu> itemsMenu) {
        inflater = LayoutInflater.from(context);
        this.itemsMenu = itemsMenu;
    }

	public void setFullMenu(List<ItemMenu> itemsMenu) {
		this.itemsMenu = itemsMenu;
		notifyDataSetChanged();
	}	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.item_menu, null);
            wrapper = new MenuWrapper(row);
            row.setTag(wrapper);
            if(colorConnected ==null){
                colorConnected = wrapper.getMenuText().getTextColors(); 
            }
        }else{
        	wrapper = (MenuWrapper) row.getTag();
        }
        // Every visible property is set on each call, because a recycled row still holds the
        // previous item's state.
        wrapper.getFullImgView().setVisibility(View.GONE);
        wrapper.getMenuText().setVisibility(View.VISIBLE);
        wrapper.getMenuText().setText(itemsMenu.get(position).getTitre());
        wrapper.getMenuText().setTextColor(colorConnected);
        wrapper.getSelView().setSelected(selected==position);
        wrapper.getMenuView().setImageResource(itemsMenu.get(position).getResMenu());
        return row;
    }
    /**
     * Only stores the index; rows change on the next getView, since no redraw is requested here.
     */
    public void setSelected(int selected) {
		this.selected = selected;
	}
    public void setSelectedByTag(String url){
    	for (int i = 0; i < itemsMenu.size(); i++) {
    		if(url.contains(itemsMenu.get(i).getUrl())){
    			selected = i;
    			notifyDataSetInvalidated();
    			break;
    		}
		}
    }

    /**
     * Same matching rule as setSelectedByTag; returns null when no item matches.
     */
    public ItemMenu getItemMenu(String tag){
    	for (ItemMenu item : itemsMenu) {
			if(tag.contains(item.getUrl())){
				return item;
			}
		}
    	return null;
    }
    public void setSelectedByIndex(int index){
    	selected = index;
    	notifyDataSetInvalidated();
    }
	@Override
	public int getCount() {
		return itemsMenu.size();
	}
	@Override
	public String getItem(int position) {
		return itemsMenu.get(position).getTitre();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public ItemMenu getItemAtPosition(int index){
		return itemsMenu.get(index); 
	}
}
