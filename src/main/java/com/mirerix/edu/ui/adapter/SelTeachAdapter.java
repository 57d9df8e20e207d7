/*
 * Shows teachers from maps in a RecyclerView inside a dialog. Tapping a row closes the dialog and
 * sends message 101 to the given Handler, whose obj is a map holding that row's "name" and "id".
 * The receiver must read msg.obj as a map with those two keys.
 */
package com.mirerix.edu.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelTeachAdapter extends RecyclerView.Adapter<SelTeachAdapter.VH> {
    private Context context;
    private List<Map<String, Object>> datas;
    private Dialog dialog;
    private Handler handler;

    public SelTeachAdapter(Context ctx, List<Map<String, Object>> datas, Dialog dialog, Handler handler) {
        this.context = ctx;
        this.datas = datas;
        this.dialog = dialog;
        this.handler = handler;
    }

    @NonNull
    @Override
    public SelTeachAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tev_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelTeachAdapter.VH holder, int position) {
        // position is below getItemCount, so p equals position.
        int p = position % datas.size();
        Map<String, Object> dat = datas.get(p);
        // Appending "" turns a missing key into the text "null" before filterNull sees it.
        String name = SystemTools.filterNull(dat.get("surname")+"");
        String id =  SystemTools.filterNull(dat.get("id")+"");
        String userName =  SystemTools.filterNull(dat.get("userName")+"");
        holder.text.setText(name);
        holder.text2.setText(userName);
        // A new listener is set on each bind, so a reused holder sends the values of the row it
        // now shows. userName is only displayed and is not sent.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The message is then queued and handled later on the
                // handler's own looper.
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 101;
                Map<String, Object> map = new HashMap<>();
                map.put("name",name);
                map.put("id",id);
                msg.obj = map;
                handler.sendMessage(msg);               
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the two texts and the tap target, looked up once per inflated row.
     */
    public class VH extends RecyclerView.ViewHolder {
        private final TextView text, text2;
        private final LinearLayout btn;

        public VH(@NonNull View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv1);
            text2 = (TextView) itemView.findViewById(R.id.tv2);
            btn = (LinearLayout) itemView.findViewById(R.id.btn);
        }
    }

}
