/*
 * Holds a JSON-stored print template and turns a text or image file into a job for the one printer
 * chosen by printeropt. Text goes through get_content (prefix, replacement rules, suffix, resize),
 * then printerNames and xscript. In label mode it gets a size header from get_size_zpl, and
 * print_raw opens, writes and closes the socket. Images are read with ImageIO, converted by the
 * GraphicsZpl picked by ditheringOpt, scaled to the label in dots and sent through get_content as
 * ZPL. validExt, validLookFileName, changeExt and compareTo filter, rename and order files and
 * templates; cutPdf splits a PDF with a cutting template.
 */
package text2barcode.model;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import juno.util.Util;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import pdflabelcut.lib.pdf.PdfFileDoc;
import pdflabelcut.model.PdfTemplate;
import pdflabelcut.swing.PDPanelView;

import printerlang.conn.EthernetPrinter;
import printerlang.conn.FilePrinter;
import printerlang.conn.PrinterSocket;
import printerlang.zpl.graphics.BlackWhiteGraphicsZpl;
import printerlang.zpl.graphics.DitheredGraphicsZpl;
import printerlang.zpl.graphics.GraphicsZpl;
import printerlang.zpl.graphics.ZplImageSwing;

import text2barcode.config.Conf;
import text2barcode.lib.Archivo;
import text2barcode.lib.Jsons;
import text2barcode.lib.Log;
import text2barcode.lib.printer.MDriverPrinter;

@JsonTypeName("template")
public class T2bTemplate extends Jsons.Model implements Comparable<T2bTemplate>{
	public static final Jsons.Dao<T2bTemplate> dao=new Jsons.Dao<>(T2bTemplate.class);
	
	@JsonProperty public String name;
	/**
	 * 0 selects the driver printer named by printername, 1 the network printer at printerip, and
	 * any other value a file at printerpath; printer() and printername() both follow this mapping.
	 */
	@JsonProperty public int printeropt=0;
	@JsonProperty public String printername;
	@JsonProperty public String printerip;
	@JsonProperty public String printerpath=Conf.PATH_APP_HOME.toString();
	@JsonProperty public boolean isHardwareAcceleration=true;
	@JsonProperty public boolean isLabelMode=false;
	@JsonProperty public int dpi=203; 
	@JsonProperty public float w; //=mm
	@JsonProperty public float h; //=mm
	@JsonProperty public boolean isGap=true;
	@JsonProperty public float gap=3; //=mm
	/**
	 * 0 gives plain black and white, 1 gives dithering, and any other value falls back to black
	 * and white in graphicsZpl.
	 */
	@JsonProperty public int ditheringOpt=0;
	@JsonProperty public String encoding="UTF-8";
	@JsonProperty public String prefix;
	@JsonProperty public String suffix;
	@JsonProperty @JsonDeserialize(using = T2bReplacement.DeserializerList.class) public List<T2bReplacement> replacements=new ArrayList();
	@JsonProperty public String path;
	/**
	 * Comma-separated list; validExt compares each entry trimmed and lowercased.
	 */
	@JsonProperty public String lookFileExt="txt,prn";
	@JsonProperty public boolean isLookFileName;
	@JsonProperty public String lookFileName="";
	@JsonProperty public boolean isUnzip=true;
	@JsonProperty public boolean removeResiduesTheZip=true;
	@JsonProperty public String postChangeExt="dat";
	@JsonProperty public int postProccesingFieAction=1;
	@JsonProperty public boolean isLanShare;
	@JsonProperty public int listenPort=9100;
	/**
	 * Cache for path(), rebuilt whenever the path string changes.
	 */
	@JsonIgnore private File _path;
	
	
	/**
	 * A new socket is built on every call, so each job opens its own connection.
	 */
	public PrinterSocket printer() throws Exception{
		if (printeropt==0) return new MDriverPrinter(printername).noCups(isHardwareAcceleration);
		if (printeropt==1) return new EthernetPrinter(printerip);
		return new FilePrinter(new File(printerpath));
	}
	
	public String printername(){
		if (printeropt==0) return printername;
		if (printeropt==1) return printerip;
		return printerpath;
	}
	
	/**
	 * Truncates toward zero: 50 mm at 203 dpi is 203*50/25.4 = 399.6, giving 399 dots.
	 */
	public int mmToPx(float mm){return (int)(dpi*(mm/25.4f));}
	public float pxToMm(int px){return px*25.4f/dpi;}
	/**
	 * Gap media needs both the flag and a positive gap, so isGap=true with gap=0 still counts as
	 * continuous.
	 */
	public boolean is_gap(){return isGap && gap>0;}//gap=in printer zpl OTHER='^MNN',GAP/LABEL='^MNY'
	public boolean is_continuous(){return !is_gap();}
	
	/**
	 * Emits both SIZE/GAP lines in mm and a ZPL block with ^PW width and ^LL length in dots and
	 * ^MN Y for gap or N for continuous; for example w=50, h=30, gap 3 at 203 dpi gives "SIZE 50.0
	 * mm, 30.0 mm", "GAP 3.0 mm, 0 mm", ^PW399, ^LL239, ^MNY.
	 */
	public String get_size_zpl(float tsc_w/*mm*/,float tsc_h/* mm*/,int zebra_w/*px*/, int zebra_h/*px*/) throws Exception {
		Log.d("T2bTemplate.get_size(tsc_w="+tsc_w+",tsc_h="+tsc_h+",zebra_w="+zebra_w+",zebra_h="+zebra_h+")");
		
		StringBuilder out=new StringBuilder();
		
		out.append("SIZE ").append(tsc_w).append(" mm, ").append(tsc_h).append(" mm").append("\n");
		out.append("GAP ");
		if(is_gap()) out.append(gap); else out.append(0);
		out.append(" mm, 0 mm").append("\n");
		
		out.append("^XA\n");
		out.append("^PW").append(zebra_w).append("\n");
		out.append("^LL").append(zebra_h).append("\n");
		out.append("^MN").append(is_gap()?"Y":"N").append("\n");
		out.append("^XZ\n\n");
		
		return out.toString();
	}
	
	/**
	 * Builds prefix plus a blank line, the content with the rules applied, then a blank line, the
	 * suffix and a newline; an empty prefix or suffix adds no blank lines, and the whole result
	 * goes through resize.
	 */
	public String get_content(String content) throws Exception {
		Log.d("T2bTemplate.get_content");
		
		StringBuilder data=new StringBuilder();
		
		if(Util.isNotEmpty(prefix)) {
			data.append(prefix);
			data.append("\n\n");
		}
		
		List<T2bReplacement> rules=replacements(content);
		
		data.append(T2bReplacement.replace(content,rules));
		
		if(Util.isNotEmpty(suffix)) {
			data.append("\n\n");
			data.append(suffix);
			data.append("\n");
		}
		
		return T2bReplacement.resize(data.toString());
	}
	
	/**
	 * close runs in the finally block, so the socket is released even when open or the write
	 * fails.
	 */
	public void print_raw(PrinterSocket printer, CharSequence content) throws Exception {
		Log.d("T2bTemplate.print_raw");
		try{
			printer.open(8000);

			printer.writeAscii(content);
		} finally{
			printer.close(1000);
		}
	}
	
	public void print_text(InputStream inputStream) throws Exception{
		Log.d("T2bTemplate.print_text");
		try(InputStream in=inputStream){
			// With an empty encoding the bytes are read by Archivo.readChars instead of decoded
			// with a named charset.
			String data =Util.isEmpty(encoding)? new String(Archivo.readChars(in)) : Archivo.read(in, encoding);
			
			String content=get_content(data);
			
			List<PrinterSocket> printers=new ArrayList();
			printers.add(printer());
			
			// Runs after get_content, so the printer-name and script substitutions act on text
			// that already has the prefix, suffix and rules applied.
			content=T2bReplacement.printerNames(printers,content);
			content=T2bReplacement.xscript(content);
			
			StringBuilder body=new StringBuilder();
			// The size header is added after all substitutions, so replacement rules never touch
			// it.
			if(isLabelMode) body.append(get_size_zpl(w,h, mmToPx(w),mmToPx(h)));
			
			body.append(content);
			
			for (PrinterSocket printer : printers) {
				print_raw(printer,body);
			}
		} 
	}
	
	private void print_img(PrinterSocket printer,BufferedImage image) throws Exception {
		Log.d("T2bTemplate.print_img");
		try{
			printer.open(8000);

			int zw=mmToPx(w);
			// Continuous media gets 0 here, and the height is then taken from the image's aspect
			// ratio.
			int zh=is_continuous()?0:mmToPx(h);

			float tw=w,th=h;

			if(zh==0){
				// Example: w=50 mm gives zw=399; an 800x400 image gives zh=400*399/800=199 dots
				// and th=400*50/800=25.0 mm.
				zh=image.getHeight()*zw/image.getWidth();
				th=image.getHeight()*tw/image.getWidth();
			}

			if(isLabelMode) {
				printer.write(get_size_zpl(tw,th, zw, zh));
			}

			GraphicsZpl graphics=graphicsZpl(image);

			// The image is placed at the origin and stretched to exactly zw by zh dots.
			graphics.point(0,0);
			graphics.scale(zw,zh);
			
			Log.d("T2bTemplate.print_img, w="+zw+", h="+zh);

			String zpl=graphics.getZplCode(false);
			// The ZPL also passes through get_content, so prefix, suffix and replacement rules
			// apply to images, but printerNames and xscript do not.
			printer.writeAscii(get_content(zpl));
		} finally{
			printer.close(1000);
		}
	}
	
	public void print_img(InputStream inputStream) throws Exception{
		try(InputStream in=inputStream){
			BufferedImage image=ImageIO.read(in);
			
			print_img(printer(),image);
		} 
	}
	
	public GraphicsZpl graphicsZpl(BufferedImage image){
		GraphicsZpl graphics;
		
		switch(ditheringOpt){
			case 0:
				graphics=new BlackWhiteGraphicsZpl(new ZplImageSwing(image));
			break;
			
			case 1:
				graphics=new DitheredGraphicsZpl(new ZplImageSwing(image));
			break;
			
			default:
				graphics=new BlackWhiteGraphicsZpl(new ZplImageSwing(image));
		}
		
		return graphics;
	}
	
	
	/**
	 * Exact lowercase match, so "PNG" or "Jpg" is treated as text.
	 */
	public static boolean extIsImage(String ext){
		return ext.equals("bmp")||ext.equals("gif")||ext.equals("jpeg")||ext.equals("jpg")||ext.equals("png");
	}
	
	public void print(File file,String ext) throws Exception{
		// Both branches close the stream they are given.
		if(extIsImage(ext)) print_img(new FileInputStream(file));
		else print_text(new FileInputStream(file));
	}
		
	public List<T2bReplacement> replacements(String content) throws Exception {
		Log.d("T2bTemplate.replacements");
		
		// The stored list is copied so the size rules added in label mode do not pile up in the
		// template between jobs.
		List<T2bReplacement> list=new ArrayList<>(replacements);//clona
		
		if(isLabelMode) T2bReplacement.appendReplacementsSize(list, content); //concatena mas
		
		return list;
	}
	
	
	
	public boolean validExt(String fileExt){
		String thisExt=lookFileExt.toLowerCase();
		
		fileExt=fileExt.trim().toLowerCase();
		
		// A value without commas is compared whole; for example lookFileExt "txt, PRN" and fileExt
		// " prn" split into "txt" and " prn" and match after trimming.
		if(!thisExt.contains(",")) return thisExt.trim().equals(fileExt);
		
		String[] exts=thisExt.split(Pattern.quote(","));
				
		for (String ext:exts){
			if(ext.trim().equals(fileExt)) return true;
		}
		
		return false;
	}
	
	public boolean validExt(File file){
		return validExt(Archivo.ext(file));
	}
	
	/**
	 * True when the filter is off; otherwise a case-insensitive substring test, so an empty
	 * lookFileName matches every name.
	 */
	public boolean validLookFileName(File file){
		if(!isLookFileName) return true;
		String fname=file.getName().toLowerCase();
		String flookFileName=lookFileName.toLowerCase();
		
		return fname.contains(flookFileName);
	}
	
	public File changeExt(File file){
		File dest=Archivo.newFileIfExists(file.getParent(),Archivo.basename(file),postChangeExt);
		
		// On a failed rename the original file is returned, so callers keep a valid handle either
		// way.
		return file.renameTo(dest)?dest:file;
	}
	
	public File path(){
		if (path==null) return null;
		if (_path==null || !_path.getPath().equals(path)) _path = new File(path);
		return _path;
	}
	
	@Override
	public int compareTo(T2bTemplate other){
		if (isLookFileName){
			if (other.isLookFileName) return lookFileName.compareTo(other.lookFileName);
			return -1; //lookFileName va delante de lookFileExt 
		}else{
			return other.isLookFileName ? 1 : 0;//lookFileExt va detras de cualquier otro template
		}
	}
	
	@Override
	public String toString(){   return name; }
	
	//*************** Cutting file
	
	public static List<PdfTemplate> pdfTemplateList(){
		// Failures are logged and an empty list is returned, so callers never get an exception.
		try{
			return PdfTemplate.dao.all();
		} catch(Exception e){
			Log.e(e);
			return Jsons.asList();
		}
	}
	
	// the cutting template uuid is the part of the name after the last " : "
	public boolean cutPdf(File pdfFile) throws Exception{
		String pdf_uuid=name;
		
		// Example: "Labels : 1234" gives index 6 and uuid "1234"; with no separator, or nothing
		// after it, the whole name is looked up.
		int i = pdf_uuid.lastIndexOf(" : ");
		
		if (i!=-1){
			if(i+3 < pdf_uuid.length()){
				pdf_uuid = pdf_uuid.substring(i+3);
			}
		}
		
		PdfTemplate plantilla=PdfTemplate.dao.find(pdf_uuid);
		
		if(plantilla==null) throw new Exception("Cutting template not found for this file");
			
		try{
			plantilla.leerPdf(pdfFile);

			PDPanelView pdfPanel = new PDPanelView();

			plantilla.crearPaguinas(pdfPanel);

			PdfFileDoc doc = new PdfFileDoc(plantilla);

			doc.validVersionPrueba=false;
			
			return doc.cutPagesAndSave(pdfPanel.pages());	
		}finally{
			// The PDF is closed in finally so it is released even when cutting fails.
			plantilla.cerrarPdf();
		}

	}
	
	
}
