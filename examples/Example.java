import com.pelriza.XPRM;
import com.pelriza.XPRMLicenseError;
import com.pelriza.XPRMModel;

/** Compile, load and run examples/example.mos with a parameter. */
public class Example {
  public static void main(String[] args) throws Exception {
    try {
      XPRM mosel = new XPRM();
      mosel.compile("examples/example.mos");
      XPRMModel model = mosel.loadModel("examples/example.bim");
      model.setExecParam("N", 4);
      model.run();
      System.out.println("Result: " + model.getResult());
      System.out.println("total = " + model.findIdentifier("total"));
      model.finalize();
      mosel.finalize();
    } catch (XPRMLicenseError e) {
      System.out.println("Licence refused: " + e.getMessage());
    }
  }
}
