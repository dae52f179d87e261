/*
 * Shows a local PDF file, whose path arrives as the "filePath" intent extra, in a swipeable
 * PDFView; with no path nothing is loaded.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;

public class PDFViewActivity extends BaseActivity {

    private PDFView pdfView;
    private String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_pdfview);
        initToolbar(true);
        initView();
    }

    private void initView() {
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("filePath");
        if (filePath != null) {
            // enableSwipe lets the user page through the file with swipe gestures, and load()
            // starts rendering.
            pdfView.fromFile(new File(filePath))
                    .enableSwipe(true)
                    .load();
        }

    }
}
