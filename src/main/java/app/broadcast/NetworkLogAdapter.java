/*
 * Shows a NetworkLog in a RecyclerView through the platform's two-line list item: a row's first
 * line is the callback's formatted time and type, its second the network info and additional info.
 * The adapter reads whichever log it holds at bind time, so setNetworkLog swaps the list and
 * redraws every row.
 */
package app.broadcast;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Lists the ad networks' callbacks: time and callback on one line, network and details below. */
public class NetworkLogAdapter extends RecyclerView.Adapter<NetworkLogAdapter.Holder> {

	static class Holder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView detail;

		Holder(View view) {
			super(view);
			title = view.findViewById(android.R.id.text1);
			detail = view.findViewById(android.R.id.text2);
		}
	}

	private final Context context;
	private NetworkLog networkLog;

	public NetworkLogAdapter(Context context, NetworkLog networkLog) {
		this.context = context;
		this.networkLog = networkLog;
	}

	public NetworkLog getNetworkLog() {
		return networkLog;
	}

	/**
	 * notifyDataSetChanged is needed because the new log can differ in size and order; without it
	 * the view would keep binding positions of the old list.
	 */
	public void setNetworkLog(NetworkLog networkLog) {
		this.networkLog = networkLog;
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		NetworkModel model = networkLog.get(position);
		holder.title.setText(model.formatTimestamp() + "  " + model.getCallbackType());
		holder.detail.setText(model.getNetworkInfo() + " " + model.getAdditionalInfo());
	}

	@Override
	public int getItemCount() {
		return networkLog.size();
	}
}
