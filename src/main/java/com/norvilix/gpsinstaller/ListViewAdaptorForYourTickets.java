/*
 * Adapts a list of TICKET objects to ListView rows, each showing the ticket counter and a one-line
 * summary built from its type, description, assignee and assignment date.
 */
package com.norvilix.gpsinstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilix.gpsinstaller.helper.TICKET;

import java.util.ArrayList;

public class ListViewAdaptorForYourTickets extends BaseAdapter{
		
	Context context;
	private ArrayList<TICKET> _TicketList;
	/**
	 * Static, so every adapter instance shares the inflater set by the most recent constructor
	 * call.
	 */
	private static LayoutInflater inflater = null;
	
	
	
	public ListViewAdaptorForYourTickets(Context context,ArrayList<TICKET> TicketList) {
		this.context=context;	
		// Keeps the caller's list itself, so later changes to it are read by getCount and getView.
		_TicketList=TicketList;
		  inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	@Override
	public int getCount() {
		return _TicketList.size();
	}



	@Override
	public TICKET getItem(int position) {
		return _TicketList.get(position);
	}



	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a ticket when the list changes.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View RootView= convertView;
		 // A recycled row is reused; only when none is given is a new one inflated, without a
		 // parent.
		 if(RootView==null)
	            RootView = inflater.inflate(R.layout.list_view_row_for_your_tickets, null);
		 
		 TextView Text_View_RequestCounter=(TextView)RootView.findViewById(R.id.RequestCounter_TextView_for_your_tickets);
		 Text_View_RequestCounter.setText(String.valueOf(_TicketList.get(position).getCounter()));
		 
		 TextView Text_View_Description=(TextView) RootView.findViewById(R.id.Description_TextView_for_your_tickets);
		 // The text follows the pattern "type : description,Assigned to : name,Date : date".
		 Text_View_Description.setText(_TicketList.get(position).getType1() +" : " +_TicketList.get(position).getDescription() +",Assigned to : " + _TicketList.get(position).getAssignedTo() +",Date : "+_TicketList.get(position).getDateOfAssigning());
		 
		 return RootView;
		
	}
}
