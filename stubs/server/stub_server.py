#!/usr/bin/env python3
"""Stub server: a small working stand-in for the app's servers (the `.example` hosts and the
manifest's account and sign-in URLs), written from the calls the app's code makes.

It serves the takeout data, reviews, favourites, uploads, feedback, reports, the update check and
its apk, the recommended-apps list, placeholder images, the account API (sign-in, session ids,
registration, profile) and the plain pages the WebViews load. Its data is seeded from
data/seed.json into a run folder (state.json plus uploaded files) and kept there.
Start it through stubs/with-server.sh; `--help` lists the options.
"""
import argparse, gzip, hashlib, html, io, json, math, os, re, secrets, sqlite3, ssl, struct, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
AREA = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'raw', 'area')
SID_LIFE = 24 * 3600


def pw_hash(salt, password):
    return hashlib.sha256((salt + password).encode('utf-8')).hexdigest()


class Store:
    """The server's data: loaded from the run folder's state.json (made from the seed when
    missing) and written back after every change."""

    def __init__(self, run, seed):
        self.run, self.lock = run, threading.RLock()
        self.path = os.path.join(run, 'state.json')
        os.makedirs(run, exist_ok=True)
        if os.path.exists(self.path):
            with open(self.path, encoding='utf-8') as f:
                self.d = json.load(f)
        else:
            self.d = self.from_seed(seed)
            self.save()

    @staticmethod
    def from_seed(path):
        with open(path, encoding='utf-8') as f:
            s = json.load(f)
        brands = {b['id']: b for b in s['brands']}
        branches = []
        for i, cid, aid, bid, name, addr, phone, lng, lat, *logo in s['branches']:
            b = brands[bid]
            branches.append({'id': i, 'cid': cid, 'aid': aid, 'brandid': bid, 'busname': name,
                             'busremark': b['busremark'], 'bustime': b['bustime'], 'busoprice': b['busoprice'],
                             'buscondition': b['buscondition'], 'busprice': b['busprice'], 'busphone': phone,
                             'outarea': '周边3公里', 'outremark': '满' + b['buscondition'] + '元起送',
                             'baddress': addr, 'buslogo': logo[0] if logo else b['buslogo'], 'blngs': lng, 'blats': lat})
        menus = {}
        for bid, cats in s['menus'].items():
            menus[bid] = [{'sortinfo': {'id': c, 'sortname': n},
                           'menulist': [{'id': m, 'sid': c, 'menuname': mn, 'menuprice': p,
                                         'menuphoto': 'photo/menu/%d.jpg' % m} for m, mn, p in items]}
                          for c, n, items in cats]
        reviews = [{'id': k + 1, 'subtype': 1, 'toid': t, 'fromtype': 0, 'userid': 0, 'username': u,
                    'score': sc, 'speedscore': sp, 'weightscore': w, 'tastescore': ta, 'content': c, 'subtime': tm}
                   for k, (t, u, sc, sp, w, ta, c, tm) in enumerate(s['reviews'])]
        users = []
        for u in s['users']:
            u = dict(u)
            u['salt'] = secrets.token_hex(8)
            u['pw'] = pw_hash(u['salt'], u.pop('password'))
            users.append(u)
        return {'cities': s['cities'], 'areas': [{'id': i, 'cid': c, 'areaname': n} for i, c, n in s['areas']],
                'brands': s['brands'], 'branches': branches, 'menus': menus, 'reviews': reviews,
                'users': users, 'update': s['update'], 'apps': s['apps'], 'images': s['images'], 'tokens': {}, 'sids': {},
                'favs': [], 'favbusiness': [], 'uploads': [], 'snaps': [], 'feedback': [], 'reports': [],
                'next': 1000}

    def save(self):
        tmp = self.path + '.tmp'
        with open(tmp, 'w', encoding='utf-8') as f:
            json.dump(self.d, f, ensure_ascii=False)
        os.replace(tmp, self.path)

    def new_id(self):
        self.d['next'] += 1
        return self.d['next']

    def keep_file(self, folder, name, data):
        """Writes an uploaded file under the run folder and returns its relative path."""
        rel = os.path.join('uploads', folder, '%d_%s' % (self.new_id(), re.sub(r'[^\w.-]', '_', name or 'file')))
        os.makedirs(os.path.dirname(os.path.join(self.run, rel)), exist_ok=True)
        with open(os.path.join(self.run, rel), 'wb') as f:
            f.write(data)
        return rel

    def branch(self, i):
        return next((b for b in self.d['branches'] if str(b['id']) == str(i)), None)

    def brand(self, i):
        return next((b for b in self.d['brands'] if str(b['id']) == str(i)), None)

    def menu_item(self, i):
        for cats in self.d['menus'].values():
            for c in cats:
                for m in c['menulist']:
                    if str(m['id']) == str(i):
                        return m
        return None

    def user_by(self, key, value):
        return next((u for u in self.d['users'] if str(u[key]) == str(value)), None)

    def sign_in(self, user):
        token = secrets.token_hex(16)
        self.d['tokens'][token] = user['id']
        return token, self.new_sid(user['id'])

    def new_sid(self, uid):
        sid = secrets.token_hex(12)
        self.d['sids'][sid] = [uid, int(time.time()) + SID_LIFE]
        return sid

    def sid_user(self, sid):
        v = self.d['sids'].get(sid or '')
        return self.user_by('id', v[0]) if v and v[1] > time.time() else None

    def token_user(self, token):
        uid = self.d['tokens'].get(token or '')
        return self.user_by('id', uid) if uid is not None else None


def distance(lat1, lng1, lat2, lng2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(a))


def png(width, height, seed):
    """A solid-colour PNG whose colour follows `seed`, stored without compression so that even a
    small one is over 1024 bytes."""
    rgb = hashlib.md5(seed.encode('utf-8')).digest()[:3]
    raw = b''.join(b'\0' + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 0)) + chunk(b'IEND', b''))


def apk(name):
    """A placeholder apk: a zip naming the app it stands for."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr(zipfile.ZipInfo('README.txt', (2020, 1, 1, 0, 0, 0)), 'Placeholder package %s from the stub server.\n' % name)
    return buf.getvalue()


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h3>%s</h3>%s</body></html>' % (title, title, body))


def user_info(store, u):
    n = sum(1 for r in store.d['reviews'] if r['userid'] == u['id'])
    info = {k: str(u.get(k, '')) for k in ('id', 'username', 'gender', 'province', 'city', 'areaid', 'intro', 'face', 'birthday')}
    info.update(followers='0', follows='0', thanks='0', thank='0', askcount='0', replycount=str(n), score=str(10 * n))
    return info


def area_names(areaid):
    """(province, city) of an area id in the app's area table (the city wheel's): a city row's reid
    is its province's id, a province row (reid '0') is its own province. None for an unknown id."""
    db = sqlite3.connect('file:%s?mode=ro' % AREA, uri=True)
    try:
        row = db.execute('select name, reid from tb_area where id = ?', (areaid,)).fetchone()
        top = row and (row if row[1] == '0' else db.execute('select name from tb_area where id = ?', (row[1],)).fetchone())
        return (top[0], row[0]) if top else None
    finally:
        db.close()


def err(code, message=''):
    return {'error_code': str(code), 'error_message': message}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    store = None

    def do_GET(self):
        self.dispatch('GET')

    def do_POST(self):
        self.dispatch('POST')

    do_HEAD = do_GET

    # ---- wire helpers ----
    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            raw = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0], 16)
                raw += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    break
        else:
            raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        form, files = {}, {}
        m = re.search(r'boundary="?([^";]+)', ctype)
        if 'multipart/form-data' in ctype and m:
            for part in raw.split(b'--' + m.group(1).encode())[1:]:
                if part.startswith(b'--'):
                    break
                head, _, data = part.partition(b'\r\n\r\n')
                head = head.decode('utf-8', 'replace')
                name = re.search(r'name="([^"]*)"', head)
                if not name:
                    continue
                data = data[:-2] if data.endswith(b'\r\n') else data
                fn = re.search(r'filename="([^"]*)"', head)
                if fn:
                    files.setdefault(name.group(1), []).append((fn.group(1), data))
                else:
                    cs = re.search(r'charset=([\w-]+)', head)
                    form[name.group(1)] = data.decode(cs.group(1) if cs else 'utf-8', 'replace')
        else:
            form = {k: v[-1] for k, v in parse_qs(raw.decode('utf-8', 'replace'), keep_blank_values=True).items()}
        return form, files

    def send(self, body, ctype='text/plain', status=200, headers=()):
        if not isinstance(body, bytes):
            if not isinstance(body, str):
                body, ctype = json.dumps(body, ensure_ascii=False, separators=(',', ':')), 'application/json'
            body = body.encode('utf-8')
        if ctype.startswith('text/') or ctype == 'application/json':
            ctype += '; charset=utf-8'
        self.send_response(status)
        if 'gzip' in self.headers.get('Accept-Encoding', '').lower():
            body = gzip.compress(body)
            self.send_header('Content-Encoding', 'gzip')
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def dispatch(self, verb):
        u = urlsplit(self.path)
        self.q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.host = (self.headers.get('Host') or '').split(':')[0].lower()
        self.form, self.files = self.read_body() if verb == 'POST' else ({}, {})
        self.f = dict(self.q, **self.form)
        path = u.path
        if self.host.startswith('img.'):
            route = 'image'
        elif self.host.startswith('avatar.'):
            route = 'avatar'
        elif path.endswith('.apk'):
            route = 'apk'
        elif self.host.startswith('m.'):
            route = 'plain_site'
        else:
            route = ROUTES.get(path) or ROUTES.get(path.rsplit('/', 1)[-1]) or ROUTES.get('/'.join(path.split('/')[:3]))
        if route is None:
            return self.send('not found', status=404)
        with self.store.lock:
            getattr(self, route)(path)

    # ---- takeout data ----
    def netcheck(self, path):
        self.send('hi')

    def takeout_data(self, path):
        d, cmd, f = self.store.d, self.q.get('cmd'), self.f
        if cmd == 'get_city':
            return self.send({'citylist': sorted(d['cities'], key=lambda c: c['citypy'])})
        if cmd == 'get_area':
            return self.send({'arealist': [{'id': a['id'], 'areaname': a['areaname']}
                                           for a in d['areas'] if str(a['cid']) == f.get('cid')]})
        if cmd == 'get_brand':
            ids = {b['brandid'] for b in d['branches'] if str(b['cid']) == f.get('cid')}
            return self.send({'brandlist': [b for b in d['brands'] if b['id'] in ids]})
        if cmd == 'get_fendian':
            return self.send({'list': [b for b in d['branches']
                                       if str(b['cid']) == f.get('cid') and str(b['brandid']) == f.get('brandid')]})
        if cmd == 'fendianinfo':
            b = self.store.branch(f.get('id'))
            return self.send({'info': b} if b else {'info': None})
        if cmd in ('get_menu', 'get_tui_menu'):
            b = self.store.branch(f.get('id'))
            cats = d['menus'].get(str(b['brandid']), []) if b else []
            if cmd == 'get_menu':
                return self.send({'list': cats})
            items = [m for c in cats for m in c['menulist']]
            return self.send({'listmenu': items[:int(f.get('limit') or 5)]})
        if cmd == 'get_near':
            try:
                lng, lat, dist = float(f['blngs']), float(f['blats']), float(f.get('distance') or 5000)
            except (KeyError, ValueError):
                return self.send({'list': []})
            near = sorted((distance(lat, lng, b['blats'], b['blngs']), b['id'], b) for b in d['branches'])
            return self.send({'list': [b for m, _, b in near if m <= dist]})
        self.send('unknown cmd', status=404)

    # ---- reviews, favourites, uploads, feedback, reports ----
    def comments(self, path):
        f = self.f
        try:
            page_no, per = max(1, int(f.get('page') or 1)), max(1, int(f.get('per') or 10))
        except ValueError:
            return self.send({'list': []})
        rows = [r for r in self.store.d['reviews'] if str(r['toid']) == f.get('toid')
                and str(r['subtype']) == (f.get('subtype') or '1')
                and f.get('fromtype', '0') in ('0', '', str(r['fromtype']))]
        rows.sort(key=lambda r: (-r['subtime'], -r['id']))
        start = (page_no - 1) * per
        keys = ('id', 'username', 'score', 'content', 'subtime', 'speedscore', 'weightscore', 'tastescore')
        self.send({'list': [{k: (r[k] if k in ('id', 'subtime', 'username', 'content') else str(r[k])) for k in keys}
                            for r in rows[start:start + per + 1]]})

    def post2(self, path):
        cmd = self.q.get('cmd')
        handler = {'comment': self.post_comment, 'favbusiness': self.favbusiness,
                   'addphoto': self.addphoto, 'convenient': self.convenient}.get(cmd)
        if handler is None:
            return self.send('0', status=404)
        self.send(handler(self.store, self.f) or '0')
        self.store.save()

    def post_comment(self, s, f):
        user = s.sid_user(f.get('sid'))
        if (f.get('sid') and not user) or not f.get('content', '').strip() or not s.branch(f.get('toid')):
            return None
        try:
            scores = [int(f.get(k) or 0) for k in ('score', 'speedscore', 'weightscore', 'tastescore')]
        except ValueError:
            return None
        s.d['reviews'].append(dict(zip(('score', 'speedscore', 'weightscore', 'tastescore'), scores),
                                   id=s.new_id(), subtype=int(f.get('subtype') or 1), toid=int(f['toid']),
                                   fromtype=int(f.get('fromtype') or 0), userid=user['id'] if user else 0,
                                   username=f.get('username') or (user['username'] if user else '匿名'),
                                   content=f['content'], subtime=int(time.time())))
        return '1'

    def favbusiness(self, s, f):
        user = s.sid_user(f.get('sid'))
        if not user or not s.branch(f.get('businessid')):
            return None
        s.d['favbusiness'].append({'userid': user['id'], 'businessid': int(f['businessid']), 'time': int(time.time())})
        return '1'

    def addphoto(self, s, f):
        photos = self.files.get('photo[]', [])
        if not photos or not f.get('name'):
            return None
        if any(u['name'] == f['name'] and u['phone'] == f.get('phone', '') for u in s.d['uploads']):
            return '3'
        rec = {k: f.get(k, '') for k in ('name', 'phone', 'address', 'busaddress', 'qq', 'dianping', 'pingfen')}
        rec['photos'] = [s.keep_file('menu', n, b) for n, b in photos]
        s.d['uploads'].append(rec)
        return '1'

    def convenient(self, s, f):
        user = s.sid_user(f.get('sid'))
        photo = self.files.get('objectphoto')
        if not user or not photo or f.get('type') not in ('1', '2', '3') or not f.get('objectname'):
            return None
        rec = {k: f.get(k, '') for k in ('type', 'objectname', 'objectremark', 'username', 'businessid')}
        rec.update(userid=user['id'], photo=s.keep_file('snap', photo[0][0], photo[0][1]))
        s.d['snaps'].append(rec)
        return '1'

    def feedback(self, path):
        ok = self.f.get('action') == '3' and self.f.get('content', '').strip()
        if ok:
            self.store.d['feedback'].append({'content': self.f['content'], 'imei': self.f.get('imei', ''),
                                             'time': int(time.time())})
            self.store.save()
        self.send('1' if ok else '0')

    def fav(self, path):
        s, f, api = self.store, self.f, self.q.get('doapi')
        user = s.sid_user(f.get('sid'))
        if not user:
            return self.send(err(6, 'invalid sid'))
        favs = s.d['favs']
        if api == 'fav/add':
            data = f.get('favdata')
            if data is None:
                data = {k: f.get(k, '') for k in ('id', 'city', 'name', 'other', 'other1', 'other2', 'other3',
                                                  'other4', 'other5', 'time')}
                data = json.dumps(dict(data, id=int(data['id']) if data['id'].isdigit() else data['id']),
                                  ensure_ascii=False)
            try:
                bid = str(json.loads(data)['id'])
            except (ValueError, KeyError, TypeError):
                return self.send(err(-1, 'bad favdata'))
            old = next((x for x in favs if x['userid'] == user['id'] and x['favtype'] == f.get('favtype')
                        and x['branch'] == bid), None)
            if old:
                old['favdata'] = data
            else:
                old = {'id': s.new_id(), 'userid': user['id'], 'favtype': f.get('favtype'), 'branch': bid,
                       'favdata': data, 'time': time.strftime('%Y%m%d%H%M%S')}
                favs.append(old)
            s.save()
            return self.send({'error_code': 0, 'id': old['id']})
        if api == 'fav/remove':
            x = next((x for x in favs if x['userid'] == user['id'] and str(x['id']) == f.get('id')), None)
            if not x:
                return self.send(err(-1, 'no such favourite'))
            favs.remove(x)
            s.save()
            return self.send({'error_code': 0})
        if api == 'fav/myfav':
            mine = [x for x in favs if x['userid'] == user['id'] and x['favtype'] == f.get('favtype')
                    and x['time'] >= (f.get('start_time') or '')]
            mine.sort(key=lambda x: -x['id'])
            return self.send({'error_code': 0, 'favlist': [{'id': x['id'], 'favdata': x['favdata']}
                                                           for x in mine[:int(f.get('offset') or 100)]]})
        self.send(err(-1, 'unknown doapi'), status=404)

    def quick_report(self, path):
        kind = path.rsplit('/', 1)[-1]
        thing = (self.store.branch if kind == 'cant2_c.php' else self.store.menu_item)(self.q.get('id'))
        if not thing:
            return self.send('0', status=404)
        self.store.d['reports'].append({'kind': kind, 'id': self.q['id'], 'time': int(time.time())})
        self.store.save()
        self.send('1')

    def report_form(self, path):
        """ErrorActivity's pages: a form about a branch, brand or dish; its submission is kept."""
        s, q, kind = self.store, self.q, path.rsplit('/', 1)[-1]
        if kind == 'cant2.php':
            thing, what = s.branch(q.get('id')), '餐厅'
        elif kind == 'cant.php':
            thing, what = s.brand(q.get('id')), '品牌'
        elif kind == 'menu.php' or q.get('menuid'):
            thing, what = s.menu_item(q.get('id') or q.get('menuid')), '菜品'
        else:
            thing, what = s.branch(q.get('bid')) or s.brand(q.get('bid')), '餐厅'
        if not thing:
            return self.send(page('报错', '<script>alert("该%s不存在");</script>' % what), 'text/html')
        name = html.escape(thing.get('busname') or thing.get('menuname'))
        if self.command == 'POST':
            s.d['reports'].append({'kind': kind, 'query': q, 'text': self.form.get('content', ''), 'time': int(time.time())})
            s.save()
            return self.send(page('谢谢', '已收到关于%s的报错。' % name), 'text/html')
        self.send(page('报错：' + name, '<form method="post" action="%s"><textarea name="content"></textarea>'
                       '<input type="submit" value="提交"></form>' % html.escape(self.path)), 'text/html')

    # ---- update, apps, images ----
    def checkupdate(self, path):
        def ver(v):
            return [int(x) for x in re.findall(r'\d+', v or '')]
        new = self.store.d['update']
        if not ver(self.q.get('appver')) or ver(self.q['appver']) >= ver(new['ver']):
            return self.send({'update': False})
        name = 'takeout-%s.apk' % new['ver']
        self.send({'update': True, 'changelog': new['changelog'], 'size': len(apk(name)),
                   'url': 'http://update5.takeout.example/apk/' + name, 'ver': new['ver']})

    def apk(self, path):
        self.send(apk(path.rsplit('/', 1)[-1]), 'application/vnd.android.package-archive')

    def show_app(self, path):
        start = path.rsplit('/', 1)[-1]
        self.send(self.store.d['apps'][int(start) if start.isdigit() else 0:])

    def image(self, path):
        """The pictures the data names (brands' logos, dishes' photos, apps' icons, the seed's
        `images`) as generated PNGs, the kept uploads as sent; any other path is not found."""
        thumb = path.endswith('!9060')
        name = path[1:-5] if thumb else path[1:]
        d = self.store.d
        kept = [p for u in d['uploads'] for p in u['photos']] + [u['photo'] for u in d['snaps']]
        if name in kept:
            with open(os.path.join(self.store.run, name), 'rb') as f:
                return self.send(f.read(), 'application/octet-stream')
        known = {b['buslogo'] for b in d['brands']} | {a['pic'] for a in d['apps']} | set(d['images']) | {
            m['menuphoto'] for cats in d['menus'].values() for c in cats for m in c['menulist']}
        if name not in known:
            return self.send('not found', status=404)
        self.send(png(90, 60, path[:-5]) if thumb else png(180, 120, path), 'image/png')

    def avatar(self, path):
        m = re.fullmatch(r'/(.+)-(4848|2424)', path)
        if not m:
            return self.send('not found', status=404)
        kept = os.path.join(self.store.run, 'uploads', 'face', os.path.basename(m.group(1)))
        if os.path.isfile(kept):
            with open(kept, 'rb') as f:
                return self.send(f.read(), 'image/png')
        size = 48 if m.group(2) == '4848' else 24
        self.send(png(size, size, m.group(1)), 'image/png')

    def plain_site(self, path):
        user = self.store.token_user(self.q.get('accesstoken'))
        self.send(page(self.host, '你好，%s。' % html.escape(user['username']) if user else '欢迎。'), 'text/html')

    # ---- account ----
    def account(self, path):
        s, f = self.store, self.f
        api = self.q.get('doapi') or path.split('/v1/', 1)[-1]
        if api == 'authorize/getaccesstoken':
            u = s.user_by('email', f.get('username')) or s.user_by('username', f.get('username'))
            if not u:
                return self.send(err(2, 'no such user'))
            if pw_hash(u['salt'], f.get('password', '')) != u['pw']:
                return self.send(err(3, 'wrong password'))
            token, sid = s.sign_in(u)
            s.save()
            return self.send(dict(err(0), accesstoken=token, sid=sid, userid=str(u['id'])))
        if api == 'authorize/getsid':
            u = s.token_user(f.get('accesstoken'))
            if not u:
                return self.send(err(4, 'invalid accesstoken'))
            sid = s.new_sid(u['id'])
            s.save()
            return self.send(dict(err(0), sid=sid))
        if api == 'authorize/checksid':
            if s.sid_user(f.get('sid')):
                return self.send(dict(err(0), sid=f['sid']))
            u = s.token_user(f.get('accesstoken'))
            if not u:
                return self.send(err(6 if 'accesstoken' not in f else 4, 'invalid sid'))
            sid = s.new_sid(u['id'])
            s.save()
            return self.send(dict(err(0), sid=sid))
        if api == 'user/reg':
            return self.register(s, f)
        if api in ('user/myinfo', 'user/info'):
            u = s.sid_user(f.get('sid')) if api == 'user/myinfo' else s.user_by('id', f.get('id'))
            if not u:
                return self.send(err(6, 'invalid sid') if api == 'user/myinfo' else err(27, 'no such user'))
            return self.send(dict(err(0), userinfo=user_info(s, u)))
        if api == 'user/edit':
            return self.edit(s, f)
        self.send(err(-1, 'unknown api'), status=404)

    def register(self, s, f):
        email, password, name = f.get('email', ''), f.get('password', ''), f.get('username', '')
        problem = (not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email) and (16, 'bad email')
                   or len(password) < 6 and (15, 'bad password')
                   or not 2 <= len(name) <= 20 and (14, 'bad username')
                   or s.user_by('email', email) and (12, 'email taken')
                   or s.user_by('username', name) and (11, 'username taken'))
        if problem:
            return self.send(err(*problem))
        salt = secrets.token_hex(8)
        province, city = area_names(f.get('areaid', '')) or ('', '')
        u = {'id': max(x['id'] for x in s.d['users']) + 1, 'email': email, 'username': name,
             'gender': f.get('gender', '1'), 'province': province, 'city': city, 'areaid': f.get('areaid', ''),
             'intro': '', 'face': 'no.jpg', 'birthday': '', 'salt': salt, 'pw': pw_hash(salt, password)}
        s.d['users'].append(u)
        s.save()
        self.send(dict(err(0), userid=str(u['id'])))

    def edit(self, s, f):
        u = s.sid_user(f.get('sid'))
        if not u:
            return self.send(err(6, 'invalid sid'))
        if f.get('gender', '1') not in ('0', '1'):
            return self.send(err(17, 'bad gender'))
        b = f.get('birthday', '')
        if b and (not re.fullmatch(r'\d{4}-\d\d-\d\d', b) or b > time.strftime('%Y-%m-%d')):
            return self.send(err(34, 'bad birthday'))
        names = f.get('areaid') and area_names(f['areaid'])
        if f.get('areaid') and not names:
            return self.send(err(13, 'bad area'))
        for k in ('gender', 'areaid', 'birthday', 'face'):
            if f.get(k):
                u[k] = f[k]
        if names:
            u['province'], u['city'] = names
        face = self.files.get('facefile')
        if face:
            u['face'] = 'u%d_%d.png' % (u['id'], s.new_id())
            os.makedirs(os.path.join(s.run, 'uploads', 'face'), exist_ok=True)
            with open(os.path.join(s.run, 'uploads', 'face', u['face']), 'wb') as out:
                out.write(face[0][1])
        s.save()
        self.send(dict(err(0), userinfo=user_info(s, u)))

    # ---- sign-in pages (the third-party sign-in stand-in) ----
    def login(self, path):
        s, src = self.store, self.q.get('from', '')
        note = ''
        if self.command == 'POST':
            u = s.user_by('email', self.form.get('email'))
            if u and pw_hash(u['salt'], self.form.get('password', '')) == u['pw']:
                token, sid = s.sign_in(u)
                s.save()
                where = 'http://passport.example/login_succ.php?sid=%s&access_token=%s&userid=%d&from=%s' % (
                    sid, token, u['id'], quote(src))
                return self.send(page('登录成功', ''), 'text/html', 302, [('Location', where)])
            note = '<p>邮箱或密码不正确</p>'
        self.send(page('登录（%s）' % html.escape(src), note + '<form method="post" action="login.php?from=%s">'
                       '<input name="email"><input name="password" type="password"><input type="submit" value="登录">'
                       '</form>' % quote(src)), 'text/html')

    def passport_page(self, path):
        titles = {'login_succ.php': '登录成功', 'treaty.php': '用户协议', 'getpwd.php': '找回密码'}
        self.send(page(titles[path.rsplit('/', 1)[-1]], ''), 'text/html')

    def log_message(self, fmt, *args):
        print('%s %s' % (self.host if hasattr(self, 'host') else '-', fmt % args), flush=True)


# Paths (whole, by first two folders, or by file name) and the Handler methods that serve them.
ROUTES = {'netcheck.php': 'netcheck', '/takeout_ht/get_data.php': 'takeout_data',
          '/waimai_ht/get_data.php': 'comments', '/waimai_ht/get_post2.php': 'post2', '/gc/index.php': 'fav',
          '/getPost.php': 'feedback', '/checkupdate.php': 'checkupdate', '/api/showApp': 'show_app',
          'cant2_c.php': 'quick_report', 'menu_c.php': 'quick_report', 'cant2.php': 'report_form',
          'cant.php': 'report_form', 'menu.php': 'report_form', 'other.php': 'report_form',
          '/v1/index.php': 'account', '/v1/authorize': 'account', '/v1/user': 'account',
          'login.php': 'login', 'login_succ.php': 'passport_page', 'treaty.php': 'passport_page',
          'getpwd.php': 'passport_page'}


def main():
    ap = argparse.ArgumentParser(description=__doc__.split('\n\n')[0])
    ap.add_argument('--bind', default='127.0.0.1')
    ap.add_argument('--run', required=True, help='run folder (made from the seed when empty)')
    ap.add_argument('--seed', default=os.path.join(HERE, 'data', 'seed.json'))
    ap.add_argument('--port', type=int, default=80)
    ap.add_argument('--tls-port', type=int, default=443)
    ap.add_argument('--cert', help='PEM certificate for https; no https without it')
    ap.add_argument('--key')
    a = ap.parse_args()
    Handler.store = Store(a.run, a.seed)
    servers = [ThreadingHTTPServer((a.bind, a.port), Handler)]
    if a.cert:
        tls = ThreadingHTTPServer((a.bind, a.tls_port), Handler)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(a.cert, a.key)
        tls.socket = ctx.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
        servers.append(tls)
    for srv in servers[1:]:
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    print('stub server on %s:%d%s' % (a.bind, a.port, ' and %d' % a.tls_port if a.cert else ''), flush=True)
    servers[0].serve_forever()


if __name__ == '__main__':
    main()
