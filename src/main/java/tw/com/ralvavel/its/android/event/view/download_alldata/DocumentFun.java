/*
 * Lists the shared EventShareUtils.documents as round coloured items. On tap, an item either opens
 * a link or downloads the document into the folder that HttpDownloadSdCard provides. The
 * constructor prepares that helper and calls checkSDPath before initView, so the download folder
 * path is ready when the items are built. Downloads run only when the write storage permission is
 * already held; otherwise the click requests it through AndPermission, and a permanent denial
 * leads to the settings dialog. The file path is built from the document name, so isInsideFolder
 * rejects any name that would resolve outside the download folder.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Document;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.DownloadAsynctask_File;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.DownloadAsynctask_Img;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.util.DrawableUtils;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.IntentUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class DocumentFun {
    Context context;
    LinearLayout layout_document;
    LinearLayout document_content;
    private ArrayList<Document> documents = new ArrayList<Document>();
    HttpDownloadSdCard httpDownloadSdCard;
    private Activity mActivity;
    // 請求碼
    public final int REQUEST_CODE_SETTING = 400;
    /**
     * Sent with the write request and checked in onFailed to choose the settings dialog for a
     * permanent denial.
     */
    public final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 403;
    public final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 404;
    public String permission_writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public String permission_readExternalStorage = Manifest.permission.READ_EXTERNAL_STORAGE;

    public DocumentFun(Context context, LinearLayout layout_document, Activity mActivity) {
        documents = EventShareUtils.documents;
        this.context = context;
        this.layout_document = layout_document;
        this.mActivity = mActivity;
        document_content = layout_document.findViewById(R.id.document_content);
        httpDownloadSdCard = new HttpDownloadSdCard(context);
        httpDownloadSdCard.checkSDPath();
        initView();
    }

    private void initView() {
        // An empty list hides the whole document section.
        if (documents.size() == 0) {
            layout_document.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < documents.size(); i++) {
            //add item
            LinearLayout item = (LinearLayout) LinearLayout.inflate(context, R.layout.item_document, null);

            // The modulo cycles the colour through the palette, and the large corner radius rounds
            // the background shape.
            PaintDrawable background = new PaintDrawable(context.getResources().getColor(DrawableUtils.color_kpmg[i % DrawableUtils.color_kpmg.length]));
            background.setCornerRadius(100);
            RelativeLayout view = item.findViewById(R.id.img_content);
            view.setBackground(background);

            LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            itemLP.setMargins(16,16,16,16);
            document_content.addView(item, itemLP);

            TextView tv_name = item.findViewById(R.id.tv_name);
            final Document document = documents.get(i);
            tv_name.setText(document.getName());

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String docUrl = "";
                    try {
                        // Fills the URL template with the document id and the lowercased
                        // extension. If building it throws, docUrl stays empty and the check below
                        // shows an error instead of downloading.
                        docUrl = String.format(HttpClient.getEventDocUrl(), document.getIid(), document.getExtension().toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(docUrl.equals("")) {
                        ShareUtils.showMessage(context, context.getString(R.string.label_error_docUrl));
                        return;
                    }

                    // The saved file name is the document name plus its lowercased extension,
                    // placed directly under ALBUM_PATH.
                    String fileName = document.getName() + "." + document.getExtension().toLowerCase();
                    String fileFullName = httpDownloadSdCard.ALBUM_PATH + "/" + fileName;
                    File file = new File(fileFullName);

                    // Only jpg and png go to the image task, and link opens the content as a web
                    // page. Every other extension, jpeg included, goes to the generic file task.
                    if (document.getExtension().toLowerCase().equals("jpg") || document.getExtension().toLowerCase().equals("png")) {
                        // A name containing parent segments such as ../x canonicalises to a path
                        // beside the folder rather than inside it, so the tap is dropped without a
                        // message.
                        if (!isInsideFolder(file, String.valueOf(httpDownloadSdCard.ALBUM_PATH))) {
                            return;
                        }
                        if (AndPermission.hasPermission(context, permission_writeExternalStorage)) {
                            DownloadAsynctask_Img downloadImg = new DownloadAsynctask_Img(context, docUrl, fileFullName, fileName);
                            // Deleting an old copy first means the task writes a fresh file
                            // instead of finding the earlier one in place.
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadImg.execute();
                        } else {
                            // Granting the permission does not start the download, because
                            // onSucceed is empty; the user has to tap the item again.
                            requsetPermission(REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE, permission_writeExternalStorage, R.string.permission_write_request);
                        }
                    } else if (document.getExtension().toLowerCase().equals("link")) {
                        // For links, the content field holds the target address, and docUrl is not
                        // used.
                        Intent intent_web = IntentUtils.getIntentWeb(document.getContent());
                        context.startActivity(intent_web);
                    } else {
                        Log.e("url", "_"+docUrl);
                        if (!isInsideFolder(file, String.valueOf(httpDownloadSdCard.ALBUM_PATH))) {
                            return;
                        }
                        if (AndPermission.hasPermission(context, permission_writeExternalStorage)) {
                            DownloadAsynctask_File downloadFile= new DownloadAsynctask_File(context, docUrl, fileFullName, fileName, document.getExtension().toLowerCase());
                            // Same reasoning as the image branch: the old copy is removed so the
                            // task writes a new file.
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadFile.execute();
                        } else {
                            requsetPermission(REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE, permission_writeExternalStorage, R.string.permission_write_request);
                        }
                    }
                }
            });
        }
    }
    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending
     * the separator stops a sibling such as /data/docs2 from passing as inside /data/docs. A
     * failure to canonicalise counts as outside, which blocks the download.
     */
    private boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        }
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Only a permanent denial of the write permission leads on. An ordinary denial does
            // nothing, so the next tap asks again.
            if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                    requsetPermissionWithAlwaysDenied(R.string.permission_write_request);
                }
            }
        }
    };

    /**
     * messageId supplies the explanation text for the rationale dialog, which the library shows
     * when it reports that the permission was refused before.
     */
    private void requsetPermission(int requestCode, String permission, final int messageId) {
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permission)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(context, rationale)
                                .setTitle(R.string.label_prompt)
                                .setMessage(messageId)
                                .setPositiveButton(R.string.permission_ok)
                                .setNegativeButton(R.string.permission_cancel, null)
                                .show();
                    }
                })
                .start();
    }
    /**
     * Needs mActivity rather than the Context, because the library's settings dialog takes an
     * Activity together with REQUEST_CODE_SETTING.
     */
    private void requsetPermissionWithAlwaysDenied(@StringRes int messageId) {
        AndPermission.defaultSettingDialog(mActivity, REQUEST_CODE_SETTING)
                .setTitle(R.string.label_prompt)
                .setMessage(messageId)
                .setPositiveButton(R.string.permission_ok)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }
}
