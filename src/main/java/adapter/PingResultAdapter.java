package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import res.LayoutIds;

/**
 * Ping 结果列表，每行一条 ping 输出
 */
public class PingResultAdapter extends RecyclerView.Adapter<PingResultAdapter.LineHolder> {
    private final Context context;
    private final ArrayList<String> lines;

    public PingResultAdapter(Context context, ArrayList<String> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder((TextView) LayoutInflater.from(context).inflate(LayoutIds.COMMAND_RESULT_ITEM, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        holder.text.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView text;

        LineHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
