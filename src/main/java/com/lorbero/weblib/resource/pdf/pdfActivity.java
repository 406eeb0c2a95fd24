package com.lorbero.weblib.resource.pdf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorbero.weblib.R;

/**
 * PDF 阅读：hosts PdfRendererBasicFragment for the file in the "path" extra. The layout holds the
 * file name, page number and page-jump button the fragment looks up in its activity.
 */
public class pdfActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pdf_container, new PdfRendererBasicFragment(getIntent().getStringExtra("path")))
                    .commit();
        }
    }
}
