/*
 * Shows one parent provider's counters in eleven text views: the provider name, the active count
 * and the add and sub range figures. It reads the tapped row's index from the "list" extra, and
 * the shared list and current provider from GpsContexs. It must therefore be started after
 * ProviderFragment has loaded the list and the adapter has set GpsContexs.curProvider.
 */
package com.norvilix.gpsinstaller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProviderActivity extends AppCompatActivity {
    TextView provider,tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10;
    List<ProviderModel> arrayList,searchList;
    ProviderModel model;
    int pos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Index passed by ProviderFragment's row callback; getExtras() returns null if the
        // activity is started with no extras at all.
        pos=getIntent().getExtras().getInt("list");
        arrayList=new ArrayList<>();
        searchList=new ArrayList<>();
        model=new ProviderModel();
        if(arrayList!=null){
            arrayList=GpsContexs.completeProviderList;
        }
        provider=(TextView)findViewById(R.id.provider);
        tv1=(TextView)findViewById(R.id.act1);
        tv2=(TextView)findViewById(R.id.act2);
        tv3=(TextView)findViewById(R.id.act3);
        tv4=(TextView)findViewById(R.id.act4);
        tv5=(TextView)findViewById(R.id.act5);
        tv6=(TextView)findViewById(R.id.act6);
        tv7=(TextView)findViewById(R.id.act7);
        tv8=(TextView)findViewById(R.id.act8);
        tv9=(TextView)findViewById(R.id.act9);
        tv10=(TextView)findViewById(R.id.act10);

        // Appending "" turns each value into text, so a field missing from the response shows as
        // the word null.
        provider.setText(arrayList.get(pos).getParentProvider()+"");
        tv1.setText(" "+arrayList.get(pos).getActive());
        tv2.setText(arrayList.get(pos).getAct()+"");
        tv3.setText(arrayList.get(pos).getAddZero()+"");
        tv4.setText(arrayList.get(pos).getAddTen()+"");
        tv5.setText(arrayList.get(pos).getAddFourty()+"");
        tv6.setText(arrayList.get(pos).getAddSeventy()+"");
        tv7.setText(arrayList.get(pos).getSubTwo()+"");
        tv8.setText(arrayList.get(pos).getSubTen()+"");
        tv9.setText(arrayList.get(pos).getSubFourty()+"");
        tv10.setText(arrayList.get(pos).getSubSeventy()+"");

        // This block runs after the one above and writes the same views again, so the values left
        // on screen are those of GpsContexs.curProvider, the model the adapter stored when the row
        // was tapped.
        if(model!=null){
            model=GpsContexs.curProvider;
            provider.setText(model.getParentProvider()+"");
            tv1.setText(" "+model.getActive());
            tv2.setText(model.getAct()+"");
            tv3.setText(model.getAddZero()+"");
            tv4.setText(model.getAddTen()+"");
            tv5.setText(model.getAddFourty()+"");
            tv6.setText(model.getAddSeventy()+"");
            tv7.setText(model.getSubTwo()+"");
            tv8.setText(model.getSubTen()+"");
            tv9.setText(model.getSubFourty()+"");
            tv10.setText(model.getSubSeventy()+"");
        }
    }
}
