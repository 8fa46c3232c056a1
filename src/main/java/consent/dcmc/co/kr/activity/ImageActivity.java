/*
 * Displays a list of consent images in a vertical RecyclerView, with a button that closes the
 * screen. The images arrive as a serializable ArrayList under the intent key "imageArray". init
 * reads that list, then runs setLayout, setEvent and setImageAdapter in that order. The last two
 * rely on the button and RecyclerView that setLayout looks up.
 */
package consent.dcmc.co.kr.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.adapter.ConsentImageAdapter;
import consent.dcmc.co.kr.model.ConsentImageList;

import java.util.ArrayList;

public class ImageActivity extends AppCompatActivity {

    private AppCompatActivity mActivity;
    private Context mContext;

    private RecyclerView recyclerView;
    private Button btnClose;

    private LinearLayoutManager linearLayoutManager;
    private ConsentImageAdapter consentImageAdapter;

    private ArrayList<ConsentImageList> arrayList;

    public ImageActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        mActivity = this;
        mContext = this;
        init();

    }

    private void init() {
        arrayList = (ArrayList<ConsentImageList>)getIntent().getSerializableExtra("imageArray");
        setLayout();
        setEvent();
        setImageAdapter();
    }

    private void setLayout() {
        btnClose = (Button)findViewById(R.id.btnClose);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void setEvent() {
        btnClose.setOnClickListener(onClickListener);
    }

    private void setImageAdapter() {
        // Because of the null guard, only the first call creates the adapter and layout manager. A
        // second call leaves the list already on screen as it is.
        if(consentImageAdapter == null) {
            consentImageAdapter = new ConsentImageAdapter(mContext, arrayList);
            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(consentImageAdapter);
        }
    }

    /**
     * Adds nothing beyond the default teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the close button uses this listener, and any click on it finishes the activity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
