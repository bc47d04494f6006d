package com.amap.api.trace.core;

class az extends aw {
    ar a;
    as b;

    aq c;

    @Override
    public void a() {
        try {
            at result = this.c.b(this.a, false);

            aq.access$4400(this.c, result, this.b);
        } catch (h e) {
            aq.access$4900(this.c, e, this.b);
        }
    }
}
