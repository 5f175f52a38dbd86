/*
 * A list model that also renders each row as a check box. Checked state is kept in a map keyed by
 * the element rather than by row index, so equal elements share one state and the state follows an
 * element when rows move. setup installs the object as both model and renderer and replaces all
 * mouse listeners with one that toggles the clicked row.
 */
package text2barcode.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ListModelCheck<T> extends DefaultListModel<T> implements ListCellRenderer{
	final JCheckBox checkBox = new JCheckBox();
	/**
	 * Keys use the element's equals and hashCode, and entries stay here until clearChecks.
	 */
	final Map<T,Boolean> checks= new HashMap<>();
	
	/**
	 * One shared check box is restyled and returned for every row; isSelected and cellHasFocus are
	 * not used, so selection is not highlighted.
	 */
	public Component getListCellRendererComponent(JList list,Object value,int index,
		boolean isSelected,boolean cellHasFocus) {

		checkBox.setComponentOrientation(list.getComponentOrientation());
        	checkBox.setFont(list.getFont());
        	checkBox.setBackground(list.getBackground());
        	checkBox.setForeground(list.getForeground());
        	
		checkBox.setSelected(isCheck(index));
		checkBox.setEnabled(list.isEnabled());
		
		checkBox.setText(  value == null ? "" : value.toString() );
		
		return checkBox;
	}
	
	public boolean isCheck(int rowIndex){
		T e=get(rowIndex);
		
		return checks.getOrDefault(e, false);
	}
	
	public void setCheck(int rowIndex,boolean check){
		T e=get(rowIndex);
		
		checks.put(e,check);
		
		fireContentsChanged(this,rowIndex, rowIndex);
	}
	
	public void clearChecks(){
		checks.clear();
		fireContentsChanged(this,0, getSize());
	}
	
	public void checkAll(boolean check){
		for (int row=0;row<getSize();row++) setCheck(row,check);
	}
	
	/**
	 * Order follows the HashMap, not the row order, and only entries whose value is true are
	 * returned.
	 */
	public List<T> getObjectsSelected(){
		List<T> result=new ArrayList<>();
		
		for(Map.Entry<T, Boolean> entry:checks.entrySet()){
			T row=entry.getKey();
			if(entry.getValue()) result.add(row);
		}
		
		return result;
	}
	
	public void setup(final JList<T> listView){
            listView.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            listView.setCellRenderer( this );

            // This also drops the listeners installed by the list's look and feel, so clicks only
            // toggle checks.
            removeAllMouseListener(listView);
            listView.addMouseListener(new MouseAdapter() {
                public void mouseClicked( MouseEvent event ) {
                    // locationToIndex returns the nearest cell, so a click below the last row
                    // toggles that row.
                    int index = listView.locationToIndex( event.getPoint() );
                    // -1 when the list is empty
                    if (index < 0) return;
                    setCheck(index,!isCheck(index));
                }
            });
            
            listView.setModel(this);
	}
        
        private static void removeAllMouseListener(Component component){
            for (MouseListener ml:component.getMouseListeners()){
                component.removeMouseListener(ml);
            }            
        }
}
