// Stand-in for the game framework's ApplicationListener (ProGuard name c_2):
// a = create, b = render, c = pause, d = resume, e = dispose. There is no resize.
package com.badlogic.gdx;

public interface c_2 {
    void a();

    void b();

    void c();

    void d();

    void e();
}
