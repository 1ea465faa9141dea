/*
 * Displays a paged text loaded from a raw resource. onCreate loads the whole text, LookPageHeadIdx
 * records where each page begins, and DisplayPage shows the current page's title and body while
 * translating '+' markup codes. Page index and text size are saved in SharedPreferences, so a
 * restart resumes at the same page and size. The button listeners change myPageIdx, myAddNote or
 * txtSize and then redraw or resize. Every page display relies on pageHeadIdx being filled before
 * DisplayPage first runs, and on the -1 entry that marks the end of the book.
 */
package com.wellelia.MedicineBuddhaSutra;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    private Button btnAddNote, btnPrePg, btnNextPg, btnBookHead, btnBigWord, btnSmallWord;

    private TextView txtMain, txtBook, txtPage;
    private ScrollView txtMainScroll;
    private ConstraintLayout myCL;
    private SharedPreferences preference;
    private SharedPreferences.Editor sh_editor;

    /**
     * Offset of each page's '>' marker in myString, filled by LookPageHeadIdx. The slot after the
     * last page holds -1, which DisplayNextPage and DisplayPage test to find the end. Its 36 slots
     * cap the book's page count.
     */
    private int[] pageHeadIdx = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,0, 0, 0, 0};

    /**
     * Characters appended for '+UC' codes, indexed by the two hex digits that follow the code.
     * They are appended only while notes are shown, when txtMain uses myFont00.
     */
    private String[] pronounceString = { "\uF200", "\uF201", "\uF202", "\uF203", "\uF204","\uF205", "\uF206","\uF207","\uF208",
            "\uF209", "\uF20A", "\uF20B", "\uF20C", "\uF20D", "\uF20E", "\uF20F", "\uF210", "\uF211"  };
    /**
     * Highest valid index into pronounceString, one less than its 18 entries.
     */
    final int C_MAX_PRONOUNCE_IDX = 17;


    private String[] extraString = { "\uF300", "\uF301", "\uF302", "\uF303", "\uF304", "\uF305",
            "\uF306", "\uF307", "\uF308", "\uF309", "\uF30A", "\uF30B", "\uF30C", "\uF30D", "\uF30E",
            "\uF30F",  "\uF310", "\uF311", "\uF312", "\uF313", "\uF314", "\uF315", "\uF316", "\uF317",
            "\uF318", "\uF319", "\uF31A", "\uF31B", "\uF31C", "\uF31D", "\uF31E", "\uF31F",  "\uF320",
            "\uF321", "\uF322", "\uF323", "\uF324", "\uF325", "\uF326", "\uF327", "\uF328", "\uF329",
            "\uF32A", "\uF32B", "\uF32C", "\uF32D", "\uF32E", "\uF32F",  "\uF330", "\uF331", "\uF332",
            "\uF333"};
    /**
     * Highest valid index into extraString, one less than its 52 entries.
     */
    final int C_MAX_EXTRA_IDX = 51;

    private static final String FILENAME = "book3.txt";
    private String myString = "";
    private Typeface orgFont, myFont00;
    private SpannableStringBuilder mySS;
    
    private int myStrIdx=0;
    /**
     * myAddNote is 0 while notes are hidden and 1 while they are shown; inLen is the byte count
     * that OpenFile read.
     */
    private int myPageIdx=0, myAddNote=0, inLen=0;
    private float txtSize=17;

    final int C_MAIN_WIN = 0;
    final int C_HEAD_WIN = 1;
    final float C_MAX_SIZE=40, C_MIN_SIZE=12;

    //=========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtMain = findViewById(R.id.textMain);
        txtMainScroll = findViewById(R.id.MainScroll);
        txtBook = findViewById(R.id.textBook);
        myCL = findViewById(R.id.constraintLayout);
        myCL.setBackgroundResource(R.drawable.bg066);

        txtPage = findViewById(R.id.textPage);
        txtMain.setTextSize(15);
        orgFont = txtMain.getTypeface();

//  建立自訂字型物件
        myFont00 = Typeface.createFromAsset(txtMain.getContext().getAssets(), "test02.ttf");
        myAddNote = 0;
        txtMain.setTypeface(orgFont);

//  宣告Preference物件，讀取字體大小與頁次
        preference = this.getSharedPreferences("preFile", MODE_PRIVATE);
        // 0.0f and 100000 are the defaults returned when nothing is stored yet; the checks below
        // replace them with 17sp and page 0 and save those values.
        txtSize = preference.getFloat("size",0.0f);
        myPageIdx = preference.getInt("pageIdx", 100000);
        if( txtSize == 0.0f) {
            txtSize = 17.0f;
            sh_editor = preference.edit();
            sh_editor.putFloat("size", txtSize);
            sh_editor.commit();
        }
        if( myPageIdx == 100000) {
            myPageIdx = 0;
            sh_editor = preference.edit();
            sh_editor.putInt("pageIdx", myPageIdx);
            sh_editor.commit();
        }
        txtMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

        btnAddNote = findViewById(R.id.AddNote);
        btnPrePg = findViewById(R.id.PrePg);
        btnNextPg = findViewById(R.id.NextPg);
        btnBookHead = findViewById(R.id.BookHead);
        btnBigWord = findViewById(R.id.BigWord);
        btnSmallWord = findViewById(R.id.SmallWord);

    // 載入資料檔
        myString = OpenFile(FILENAME);
        if (myString.equals("")) {
            txtMain.setText("資料讀取錯誤!");
            return; }

// 取得各頁頁首 Index
        // -1 means the book has more pages than pageHeadIdx can hold.
        if (LookPageHeadIdx() == -1) {
            txtMain.setText("錯誤!");
            return;
        }
        // 正常狀況
        // 顯示目前頁
        DisplayPage();
        // Each page change resets the scroll so the new page is shown from its top.
        txtMainScroll.scrollTo(0, 0);

// 定義註解按鈕事件
        btnAddNote.setOnClickListener(btnAddNoteListener);

    // 定義換頁、回卷首按鈕事件
        btnPrePg.setOnClickListener(btnPrePgListener);
        btnNextPg.setOnClickListener(btnNextPgListener);
        btnBookHead.setOnClickListener(btnBookHeadListener);

    //定義放大縮小按鈕事件
        btnBigWord.setOnClickListener(btnWordSizeListener);
        btnSmallWord.setOnClickListener(btnWordSizeListener);

    }
// 顯示畫面前置處理：查找各頁的起始 index
//------------------------------------
    private int LookPageHeadIdx() {
        int i, index = -1, j=0;

        // Each pass searches from one past the previous hit, and the first search starts at offset
        // 0 because index begins at -1. With three '>' markers, slots 0 to 2 get their offsets,
        // slot 3 gets -1, and 3 is returned.
        for (i=0; i< myString.length()-1 ; i++) {
            // 以 > 看成一頁的開頭
            index = myString.indexOf('>', ++index);

            if (index == -1) {  // 找不到
                pageHeadIdx[i]= -1;
                break;
            }
            else {
                pageHeadIdx[i] = index;
                j++;

                // 頁數超過陣列大小時停在最後一格繼續查找
                if (j >= pageHeadIdx.length ) {
                    // Once j reaches 36, undoing the loop step makes the next pass write the last
                    // slot again, so scanning goes on to the end of the text without leaving the
                    // array. The -1 then lands in that slot and the method returns -1.
                    i--;
                }
           }
        }
        if( j >= pageHeadIdx.length) return (-1);
        else                         return  j;

    }// LookPageHeadIdx()-----------------------

//  按鈕處理函式
//  顯示上一頁
    private void  DisplayPrevPage() {

        // Pressing previous on page 0 leaves it on page 0; there is no wrap to the last page.
        if (myPageIdx == 0)
            myPageIdx = 0;
        else
            myPageIdx--;

        myStrIdx = pageHeadIdx[myPageIdx];
        DisplayPage();
        txtMainScroll.scrollTo(0, 0);

    }//--------------------------------------
//  顯示下一頁
    private void DisplayNextPage() {

        myPageIdx++;
        // 如已到最後一頁
        if(myPageIdx == pageHeadIdx.length) {
            myPageIdx--;
        }
        // 如還未到最後一頁
        else {
            if (pageHeadIdx[myPageIdx] == -1) {
                myPageIdx--;
            }
        }
        myStrIdx = pageHeadIdx[myPageIdx];
        DisplayPage();
        txtMainScroll.scrollTo(0, 0);

    }//---------------------------------------

    private void DisplayPage() {
        int i, startIdx, endIdx;
        i = 0;
        // Saving the page on every display lets onCreate resume here after a restart.
        sh_editor = preference.edit();
        sh_editor.putInt("pageIdx", myPageIdx);
        sh_editor.commit();
//      顯示頁次的部份
        txtPage.setText(String.valueOf(myPageIdx+1));
        txtBook.setText("");
        myStrIdx = pageHeadIdx[myPageIdx];

        // The title is the text between the first '{' and the first '}' after the page head, and
        // it goes to txtBook. The body starts right after the '}'.
        startIdx = myString.indexOf('{',myStrIdx);
        endIdx = myString.indexOf('}',myStrIdx);
        txtBook.append(myString.substring(startIdx + 1,endIdx));

//  顯示主經文的部份
        txtMain.setText("");
        startIdx = endIdx + 1;

        // 下一頁未找到 '>'
        if ( pageHeadIdx[myPageIdx + 1] == -1){
            endIdx = myString.indexOf('<', startIdx);
        }
        else{
            endIdx = pageHeadIdx[myPageIdx + 1];
        }

        // Each pass copies plain text up to the next '+' before endIdx, handles the
        // three-character token at that '+', and resumes three characters past srcIdx. The counter
        // caps a page at 1000 passes.
        while( i<1000) {
            i++;
            int srcIdx = myString.indexOf('+', startIdx);
            if(srcIdx != -1 && srcIdx < endIdx) {

                if (startIdx < srcIdx){
                    txtMain.append(myString.substring(startIdx, srcIdx));
                }

                switch (myString.substring(srcIdx, srcIdx+3)) {
                    case "+UC":     // 發音
                        // With notes hidden the code is still skipped: adding 2 moves the resume
                        // point to srcIdx+5, past '+UC' and its two digits.
                        if (myAddNote == 0) {
                            srcIdx += 2;
                        }
                        else {
                            // The two characters after '+UC' are read as hex, so '+UC0A' appends
                            // pronounceString[10]. An index above the table appends '?' instead.
                            int tableIdx = Integer.parseInt(myString.substring(srcIdx + 3, srcIdx + 5), 16);
                            if (tableIdx <= C_MAX_PRONOUNCE_IDX)
                                txtMain.append(pronounceString[tableIdx]);
                            else
                                txtMain.append("?");
                            srcIdx += 2;
                        }
                        break;
                    case "+UD":   // 註解
                        if (myAddNote == 0) {
                            srcIdx += 2;
                        }
                        else {
                            // Same scheme as '+UC' but using extraString, so '+UD33' appends the
                            // last entry, index 51.
                            int tableIdx = Integer.parseInt(myString.substring(srcIdx + 3, srcIdx + 5), 16);
                            if (tableIdx <= C_MAX_EXTRA_IDX) {
                                txtMain.append(extraString[tableIdx]);
                            }
                            else
                                txtMain.append("?");
                            srcIdx += 2;
                        }
                        break;
                    // A '+' before a source line break removes both the '+' and the break, joining
                    // the two lines.
                    case "+\r\n":       // 略過原檔換行
                        break;
                    case "+\n\r":
                        break;
                    // '+==' starts a new paragraph; any other three characters after a '+' are
                    // dropped without output.
                    case "+==":     // 換段
                        txtMain.append("\r\n");
                        break;
                }
                startIdx = srcIdx + 3;
            }
            else{
               // No further '+' on this page, so the rest of the body is appended up to one
               // character before endIdx and the page is finished.
               txtMain.append(myString.substring(startIdx, endIdx - 1));

                return;
            }
        }
    }// DisplayPage() End

//  開啟檔案
    private String OpenFile(String FileName) {
        String str = "";

        try {
            // The raw resource is read in one call into a buffer sized by available(), and the
            // bytes actually read are decoded as UTF-8. Any exception leaves the empty string,
            // which onCreate reports as a load error.
            InputStream is0 = this.getResources().openRawResource(R.raw.book);
            InputStream is = new BufferedInputStream(is0);

            byte[] strByte = new byte[is0.available()];
            inLen = is.read(strByte);
            str = new String(strByte, 0, inLen, "utf-8");
            is0.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
// 註解按鈕處理函式
    private View.OnClickListener btnAddNoteListener = new View.OnClickListener() {
        @Override
        public void onClick (View v){
            // Toggling notes switches txtMain between the original font and myFont00, which draws
            // the table characters. The same page is then shown again so its '+UC' and '+UD' codes
            // appear or vanish.
            if (myAddNote==0) {
                myAddNote=1;
                btnAddNote.setBackgroundColor(Color.GREEN);
                txtMain.setTypeface(myFont00);
            }
            else {
                myAddNote=0;
                btnAddNote.setBackgroundColor(0xffaaaaaa);
                txtMain.setTypeface(orgFont);
            }
            DisplayPage();
        }
    };
// 前頁按鈕處理
    private View.OnClickListener btnPrePgListener = new View.OnClickListener() {
        @Override
        public void onClick (View v){
            DisplayPrevPage();
        }
    };
// 次頁按鈕處理
    private View.OnClickListener btnNextPgListener = new View.OnClickListener() {
        @Override
        public void onClick (View v){
            DisplayNextPage();
        }
    };
// 卷首按鈕處理
    private View.OnClickListener btnBookHeadListener = new View.OnClickListener() {
        @Override
        public void onClick (View v){
            // Going to the first page only needs myPageIdx reset, since DisplayPage reads that
            // page's offset from pageHeadIdx itself.
            myPageIdx=0;
            DisplayPage();
            txtMainScroll.scrollTo(0,0);
        }
    };
// 字體大小按鈕處理
    private View.OnClickListener btnWordSizeListener = new View.OnClickListener() {
        @Override
        public void onClick (View v){
            // Both size buttons share this listener and are told apart by view id. Each press
            // changes the size by 1sp within 12 to 40, so from 17 one press of BigWord gives 18,
            // and the new value is saved for the next launch.
            switch (v.getId()) {
                case R.id.BigWord:
                    if (txtSize < C_MAX_SIZE) {
                        txtMain.setTextSize(TypedValue.COMPLEX_UNIT_SP , txtSize+1);
                        txtSize += 1;
                    }
                    break;
                case R.id.SmallWord:
                    if (txtSize > C_MIN_SIZE) {
                        txtMain.setTextSize(TypedValue.COMPLEX_UNIT_SP , txtSize-1);
                        txtSize -= 1;
                    }
                    break;
            }

            sh_editor = preference.edit();
            sh_editor.putFloat("size", txtSize);
            sh_editor.commit();
        }
    };
}
