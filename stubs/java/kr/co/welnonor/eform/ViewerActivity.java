/*
 * Stand-in for the e-form viewer app's screen (action kr.co.welnonor.eform.ViewerActivity), which
 * can't be had here. It reads the RunOption and FOS the toolkit handed over, shows the form names and
 * parameters plainly, and lets the user save, temp-save, temp-save2 and exit. A save makes what the
 * RunOption asks for from what it was given: one plain page image per form, the data XML, the temp
 * document file and the page count; then it notifies the toolkit and waits for OK/Cancel.
 */
package kr.co.welnonor.eform;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

public class ViewerActivity extends Activity {
    /** The viewer on screen, for the provider's OK/Cancel (one viewer runs at a time). */
    static ViewerActivity current;

    private String sessionKey;
    private RunOption runOption;
    private final ArrayList<String> formNames = new ArrayList<>();
    private final StringBuilder dataXml = new StringBuilder("<data>");
    private TextView status;
    private ResultCode lastSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        sessionKey = getIntent().getStringExtra("sessionKey");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        try {
            runOption = new RunOption(ViewerProvider.decode(sessionKey, getIntent().getStringExtra("RunOption")));
            readFos(ViewerProvider.SESSIONS.get(sessionKey).fos, page);
        } catch (Exception e) {
            finishWith(ResultCode.ERROR_EXIT);
            return;
        }
        dataXml.append("</data>");
        status = text(page, "");
        LinearLayout buttons = new LinearLayout(this);
        button(buttons, "저장", ResultCode.SAVE);
        button(buttons, "임시저장", ResultCode.TEMP_SAVE);
        button(buttons, "임시저장2", ResultCode.TEMP_SAVE2);
        button(buttons, "종료", ResultCode.EXIT);
        page.addView(buttons);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }

    /** Lists each form with the global parameters and its own, and builds the data XML from them. */
    private void readFos(String fos, LinearLayout page) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(fos.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element global = (Element) root.getElementsByTagName("global").item(0);
        NodeList forms = root.getElementsByTagName("form");
        for (int i = 0; i < forms.getLength(); i++) {
            Element form = (Element) forms.item(i);
            formNames.add(form.getAttribute("name"));
            text(page, "[" + (i + 1) + "] " + form.getAttribute("name")).setTextSize(18);
            dataXml.append("<form name=\"").append(escape(form.getAttribute("name"))).append("\">");
            addParams(global, page);
            addParams(form, page);
            dataXml.append("</form>");
        }
    }

    private void addParams(Element parent, LinearLayout page) {
        NodeList params = parent.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            if (p.getParentNode().getParentNode() != parent) continue;
            text(page, p.getAttribute("key") + ": " + p.getTextContent());
            dataXml.append("<param key=\"").append(escape(p.getAttribute("key"))).append("\">")
                    .append(escape(p.getTextContent())).append("</param>");
        }
    }

    private TextView text(LinearLayout parent, String value) {
        TextView view = new TextView(this);
        view.setText(value);
        parent.addView(view);
        return view;
    }

    private void button(LinearLayout parent, String label, ResultCode code) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            if (code == ResultCode.EXIT) {
                finishWith(code);
            } else {
                save(code);
            }
        });
        parent.addView(button);
    }

    private void save(ResultCode code) {
        boolean images = code == ResultCode.SAVE ? runOption.isReturnImageOnSave()
                : code == ResultCode.TEMP_SAVE ? runOption.isReturnImageOnTempSave() : runOption.isReturnImageOnTempSave2();
        boolean data = code == ResultCode.SAVE ? runOption.isReturnDataXmlOnSave()
                : code == ResultCode.TEMP_SAVE ? runOption.isReturnDataXmlOnTempSave() : runOption.isReturnDataXmlOnTempSave2();
        boolean document = code == ResultCode.SAVE ? runOption.isReturnTempDocumentOnSave()
                : code == ResultCode.TEMP_SAVE ? runOption.isReturnTempDocumentOnTempSave() : runOption.isReturnTempDocumentOnTempSave2();
        try {
            File dir = new File(getCacheDir(), "eform/" + sessionKey);
            dir.mkdirs();
            ArrayList<String> pages = new ArrayList<>();
            if (images) {
                for (int i = 0; i < formNames.size(); i++) pages.add(writePage(new File(dir, "page" + System.nanoTime() + ".png"), i));
            }
            String tempFile = "";
            if (document) {
                File file = new File(dir, "document.ept");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(ViewerProvider.SESSIONS.get(sessionKey).fos.getBytes(StandardCharsets.UTF_8));
                }
                tempFile = file.getPath();
            }
            lastSave = code;
            status.setText("저장 중...");
            provider().publish(sessionKey, new ResultData(code, pages, formNames.size(), tempFile), data ? dataXml.toString() : "");
        } catch (IOException e) {
            status.setText("저장 실패: " + e.getMessage());
        }
    }

    /** A plain page: white, a coloured title bar and ruled lines, one shade per page number. */
    private String writePage(File file, int index) throws IOException {
        BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 595, 842);
        g.setColor(new Color(42, 110, 187 - 20 * (index % 5)));
        g.fillRect(0, 0, 595, 80);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = 140; y < 800; y += 40) g.drawLine(40, y, 555, y);
        g.dispose();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The toolkit's SEND_EFORM: OK after a save closes the viewer; otherwise the answer is shown. */
    void onProcess(String processType, String message) {
        if ("OK".equals(processType) && lastSave == ResultCode.SAVE) {
            finishWith(ResultCode.EXIT);
        } else {
            status.setText("OK".equals(processType) ? "저장되었습니다." : "취소: " + message);
        }
    }

    private void finishWith(ResultCode code) {
        provider().publish(sessionKey, new ResultData(code, new ArrayList<>(), formNames.size(), ""), "");
        current = null;
        finish();
    }

    private ViewerProvider provider() {
        try (ContentProviderClient client = getContentResolver().acquireContentProviderClient(ViewerProvider.AUTHORITY)) {
            return (ViewerProvider) client.getLocalContentProvider();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
