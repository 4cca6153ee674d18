/*
 * Lists recordings as a browsable folder tree and starts playback of a chosen file.
 * _navigationStack holds the folder names entered so far. Each time the stack changes, getAdapter
 * asks AndroidUtils for the ordered files under that path, and the list gets a new adapter. Row 0
 * acts as the back entry: clicking it pops one folder, clicking a folder row pushes its name, and
 * clicking a file row builds a file streaming session and hands it to the activity for playback.
 * onCreate sets the activity that these later steps use.
 */
package com.lanbera.android.dianshi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentRecording extends Fragment {
	/**
	 * Host activity, cast once in onCreate; it supplies the adapter context and receives play
	 * requests.
	 */
	private ActivityDianShi _activity;
	
	private DianShiClient _client;
    private ListView _listView;
    private TextView _textview;
    private ViewGroup _rootView;
    /**
     * Folder names from the top down to the current folder; empty means the top level. The list is
     * kept across onCreateView calls, since the adapter is rebuilt from it.
     */
    private List<String> _navigationStack = new ArrayList<String>();

    public static final FragmentRecording newInstance() {
        return new FragmentRecording();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("onCreate() for recording fragment");
        _activity = (ActivityDianShi) getActivity();
        _client = DianShiClient.getExistingInstance();
    }
	
    public void _handleChannelItem(int pos) {

	}

	/**
	 * Builds a two-line row adapter over the files AndroidUtils returns for the stack. The list is
	 * fetched once per call, so a new adapter is needed to show a different folder.
	 */
	private ArrayAdapter<File> getAdapter(List<String> root) {
    	List<File> files = AndroidUtils.getMovieFilesOrdered(root);
    	
		return new ArrayAdapter<File>(_activity, android.R.layout.simple_list_item_2, android.R.id.text1, files) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				
				File f = getItem(position);
				String msg, name;
				// Row 0 is the back entry and shows only its name, matching the click handler that
				// treats position 0 as back.
				if (position == 0) {
					msg = "";
					name = f.getName();
				} else if (f.isDirectory()) {
					msg = "";
					name = "[" + f.getName() + "]";
				} else {
					name = f.getName();
					String unit = "MB";
					// Integer division truncates: 1,500,000 bytes gives 1 MB, while 500,000 bytes
					// gives 0 MB and falls through to 488 KB.
					int size = (int) (f.length() / 1024/ 1024);
					if (size == 0) {
						size = (int) (f.length() / 1024);
						unit = "KB";
					}
					msg = "File Size: " + size + " " + unit;
				}
				text1.setText(name);
				text2.setText(msg);
				return view;
			}
		};
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("onCreateView() for recording fragment");
        
        _rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recording, container, false);        
        _listView = (ListView) _rootView.findViewById(R.id.fragment_recording_listView);

        _listView.setAdapter(getAdapter(_navigationStack));
        
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 pops the last folder name and rebuilds the adapter; at the top level,
				// with an empty stack, it only shows a toast.
				if (pos == 0) {
					// back clicked
					if (_navigationStack.size() > 0) {
						_navigationStack.remove(_navigationStack.size() - 1);
				        _listView.setAdapter(getAdapter(_navigationStack));
					} else {
						Toast.makeText(_activity, "Already at the top folder", Toast.LENGTH_SHORT).show();
					}
				} else {
					File f = (File) parent.getItemAtPosition(pos);
					if (f.isDirectory()) {
						// Only the folder's name is pushed, since the stack is passed to
						// getAdapter as a list of names.
						_navigationStack.add(f.getName());
						_listView.setAdapter(getAdapter(_navigationStack));
					} else {
						// A file row streams from its absolute path through a session built by
						// AndroidUtils.
						String file = f.getAbsolutePath();
						Log.debug("File touched: " + file);
						DianShiSession session = AndroidUtils.createFileStreamingSession(file);
						_activity.requestPlay(session);
					}
				}
				
			}
		});
        
        _listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does nothing and no item click
                // follows.
                return true;
            }
        });

        return _rootView;
    }
}
