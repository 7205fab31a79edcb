// Stand-in for the location SDK's client options: this stand-in takes one fix as the device has it and uses none of them.
package d0;

public class e_2 {
    public enum c_2 { Hight_Accuracy }

    public enum b_2 { ACCURACY_IN_FIRST_LOC }

    public void i(String coorType) {
    }

    public void j(b_2 firstLocType) {
    }

    public void k(boolean value) {
    }

    public void l(boolean value) {
    }

    public void m(c_2 mode) {
    }

    public void o(boolean value) {
    }

    public void p(boolean value) {
    }

    public void q(int scanSpan) {
    }

    public void r(int timeout) {
    }
}
