package top.zibin.luban;

/**
 * Stand-in for Luban's (top.zibin.luban) compress listener, under the shortened name the code
 * calls: a() is told when compressing starts.
 */
public interface b {

    void a();
}
